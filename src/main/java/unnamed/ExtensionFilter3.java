/*
 * Filters file names by a fixed suffix, comparing it with the lower-cased name. The suffix is a
 * static string built once, when the class loads.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter3 implements FilenameFilter {
    final FileListComboBox owner;
    private static final String suffix;

    static {
        // Decodes the obfuscated suffix.
        char[] chars = "".toCharArray();
        int index = 0;
        // A do-while runs its body before testing, so this guard keeps an empty array from being
        // indexed.
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 75;
                    break;
                case 4:
                    mask = 7;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 112;
                    break;
            }
            // Each char is XORed with 84 combined with a mask picked by its position modulo 7, so
            // the masks repeat every seven chars.
            chars[index] = (char) (chars[index] ^ (84 ^ mask));
            index++;
        } while (index < chars.length);
        suffix = new String(chars).intern();
    }

    ExtensionFilter3(FileListComboBox fileListComboBox) {
        this.owner = fileListComboBox;
    }

    @Override
    public boolean accept(File file, String string) {
        // The directory argument is ignored; only the name is tested.
        return string.toLowerCase().endsWith(suffix);
    }
}
