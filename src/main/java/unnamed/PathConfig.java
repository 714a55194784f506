package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

public class PathConfig {
    public static String defaultName;
    public static String defaultPath;
    public static String defaultExtension;
    private static final String[] keys;

    static {
        final String[] decoded = new String[4];
        int count = 0;
        String packageName = "";
        int encodedLength = "".length();
        char shift = '\u0006';
        int substringStartIndex = -1;

        // each chunk is XOR-decoded with a seed and a repeating seven-value key
        java.util.Arrays.fill(decoded, "");
        outer:
        while (true) {
            if (packageName.length() == 0) { keys = decoded; break; }
            int seed = 69;
            substringStartIndex++;
            String substring = packageName.substring(substringStartIndex, substringStartIndex + shift);
            int i = -1;
            while (true) {
                final int mode = i;
                final char[] charArray = substring.toCharArray();
                final int charCount = charArray.length;
                int index = 0;
                final int mask = seed;
                int checkDone = charCount <= 1 ? 0 : 1;
                while (true) {
                    if (checkDone != 0) {
                        if (charCount <= index) {
                            final String s = new String(charArray).intern();
                            switch (mode) {
                                case 0: {
                                    decoded[count++] = s;
                                    if ((substringStartIndex += shift) < encodedLength) {
                                        shift = packageName.charAt(substringStartIndex);
                                        break;
                                    }

                                    keys = decoded;

                                    defaultName = keys[1];
                                    defaultPath = keys[0];
                                    defaultExtension = keys[2];
                                    break outer;
                                }

                                default: {
                                    decoded[count++] = s;
                                    if ((substringStartIndex += shift) < encodedLength) {
                                        shift = packageName.charAt(substringStartIndex);
                                        continue outer;
                                    }

                                    packageName = "";
                                    encodedLength = "".length();

                                    shift = '\n';

                                    substringStartIndex = -1;
                                    break;
                                }
                            }
                            seed = 54;
                            substringStartIndex++;
                            substring = packageName.substring(substringStartIndex, substringStartIndex + shift);
                            i = 0;
                            break;
                        }
                        checkDone = 0;
                        continue;
                    }

                    int xorSeed = mask;
                    int position = index;
                    while (true) {
                        final char c = charArray[position];
                        int key;

                        switch (index % 7) {
                            case 0: {
                                key = 0x57;
                                break;
                            }

                            case 1: {
                                key = 94;
                                break;
                            }

                            case 2: {
                                key = 0x5F;
                                break;
                            }

                            case 3: {
                                key = 0x5C;
                                break;
                            }

                            case 4: {
                                key = 0x14;
                                break;
                            }

                            case 5: {
                                key = 0x20;
                                break;
                            }

                            default: {
                                key = 0x4C;
                                break;
                            }
                        }

                        charArray[position] = (char) (c ^ (xorSeed ^ key));

                        ++index;
                        if (mask != 0) {
                            checkDone = 1;
                            break;
                        }
                        xorSeed = mask;
                        position = mask;
                    }
                }
            }
        }
    }

    @Deprecated
    public static boolean canWriteTo(Path dir) {
        File file = dir.resolve(keys[3]).toFile();

        boolean writable = true;

        if (file.exists()) {
            writable = file.delete();
        }

        if (writable) {
            try {
                writable = file.createNewFile();

                if (writable) {
                    writable = file.delete();
                }

            } catch (IOException e) {
                writable = false;
            }
        }

        return writable;
    }

}
