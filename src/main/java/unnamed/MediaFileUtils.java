/*
 * Rewrites key/value lines in text files, converts images to a target channel kind and scale,
 * formats elapsed times, and collects Item2 entries from directory trees. Both file rewrites read
 * the source line by line into a new file, then swap it in so the previous content survives under
 * a backup name. All messages, suffixes and marker text come from the strings table, which the
 * static initializer fills before it creates fileFilter.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

import app.image.Bitmap;
import app.image.ImageEncoder;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

public class MediaFileUtils {
    /**
     * Passed to listFiles in scanDirectory, so it decides which children, directories included,
     * are visited.
     */
    public static final FileFilter fileFilter;
    /**
     * Positional table of 22 messages, suffixes and markers, filled once by the static
     * initializer.
     */
    private static final String[] strings;

    /**
     * Changes at most one entry: the first line whose key matches, or else an insert before the
     * marker when isPureDepth, or else an append at the end. Any exception is printed, shown in a
     * dialog and gives false.
     */
    public static boolean rewriteTagsInFile(File file, String key, String value, boolean isPureDepth) {
        String extension = FilenameUtils.getExtension(file.getName());
        String basePath = FilenameUtils.removeExtension(file.getAbsolutePath());
        boolean replaced = false;
        String[] table = strings;
        // Lines are upper-cased before comparison, so only an upper-case marker entry can ever
        // match.
        String markerLine = table[14];
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            PrintWriter fileWriter = null;
            try {
                // A failure here is only logged, and the copy loop below is then skipped.
                fileWriter = new PrintWriter(new FileWriter(basePath + table[19]));
            } catch (IOException e) {
                Log.LOGGER.debug(Log.describe(e));
            }
            if (fileWriter != null) {
                String line = bufferedReader.readLine();
                while (line != null) {
                    // Once replaced is set, later lines are copied verbatim, so a second line with
                    // the same key stays as it was.
                    if (replaced) {
                        fileWriter.println(line);
                    } else if (line.contains(table[7])) {
                        // Only the text before the first separator is compared, with both sides
                        // upper-cased; e.g. a prefix "Gain" matches the key "GAIN".
                        if (line.split(table[11])[0].toUpperCase().equals(key.toUpperCase())) {
                            replaced = true;
                            fileWriter.println(key + table[15] + value);
                        } else {
                            fileWriter.println(line);
                        }
                    } else if (isPureDepth && line.toUpperCase().equals(markerLine)) {
                        fileWriter.println(key + table[3] + value);
                        replaced = true;
                        fileWriter.println(markerLine);
                    } else {
                        fileWriter.println(line);
                    }
                    line = bufferedReader.readLine();
                }
                // Neither a matching key nor the marker was seen, so the entry is appended.
                if (!replaced) {
                    fileWriter.println(key + table[3] + value);
                }
            }
            bufferedReader.close();
            fileReader.close();
            fileWriter.close();
            // Any stale backup is removed first, because File.renameTo can fail when its target
            // already exists.
            File backupFile = FileFactory.newFileFromName(basePath + table[2]);
            if (backupFile.exists()) {
                backupFile.delete();
            }
            File originalFile = FileFactory.newFileFromName(basePath + "" + extension);
            originalFile.renameTo(backupFile);
            FileFactory.newFileFromName(basePath + table[12]).renameTo(originalFile);
            return true;
        } catch (Exception e) {
            System.err.println(e.getMessage());
            // Message type 0 is JOptionPane.ERROR_MESSAGE.
            JOptionPane.showMessageDialog(null, e.getMessage(), table[21], 0);
            return false;
        }
    }

    /**
     * Both DEPTH_Z and DEPTH_Z2 are required; either one alone gives false.
     */
    public static boolean isBothTagged(Item2 item) {
        if (item.hasTag(ImageFormat2.DEPTH_Z) && item.hasTag(ImageFormat2.DEPTH_Z2)) {
            return true;
        }
        return false;
    }

    /**
     * Returns src itself, a new image, or null when Bitmap conversion fails or the kind is
     * unhandled.
     */
    public static BufferedImage convertImage(ImageFormat2 imageFormat2, BufferedImage src, ImageFormat imageFormat) {
        BufferedImage result;
        ScaleMode mode = imageFormat2.getMode();
        switch (imageFormat2.getKind()) {
            case DEPTH:
                // Depth data is left alone when the mode is ORIG or the width already matches the
                // mode's width.
                if (mode == ScaleMode.ORIG || mode.getWidth() == src.getWidth()) {
                    return src;
                }
                Bitmap bitmap = Bitmap.fromImage(src, ImageEncoder.DEFAULT_CONTAINER);
                return bitmap == null ? null : bitmap.scale(mode.getWidth(), false).toImage();
            case COLOR:
                // JPEG has no alpha channel, so alpha is stripped before the shared resize code.
                if (imageFormat == ImageFormat.JPG) {
                    src = ColorUtil.stripAlpha(src);
                }
            // COLOR falls through into this case, so both kinds resize unless the mode is ORIG,
            // and only GRAY is then converted to grayscale.
            case GRAY:
                if (mode == ScaleMode.ORIG) {
                    result = src;
                } else {
                    result = ColorUtil.resize(src, mode.getTargetWidth(), mode.getTargetHeight());
                }
                if (imageFormat2.getKind() != ChannelType.GRAY) {
                    return result;
                }
                return ColorUtil.toGrayscale(result, false);
            default:
                Log.LOGGER.error(strings[1] + imageFormat2);
                return null;
        }
    }

    /**
     * Multiplies the difference by 1e-6 and truncates, so 0 to 2,500,000 gives 2 followed by the
     * suffix.
     */
    public static String formatDuration(long startTime, long endTime) {
        return ((int) ((endTime - startTime) * 1.0E-6d)) + strings[16];
    }

    public static List<Item2> scanFiles(File folder, ScanFilter filter) {
        return scanDirectory(folder, null, filter);
    }

    /**
     * With SCAN_ONLY, matchesFilter keeps only supported items that are not UHD.
     */
    public static List<Item2> scanAllFiles(File folder) {
        return scanFiles(folder, ScanFilter.SCAN_ONLY);
    }

    /**
     * Adds results to targetList and returns that same list.
     */
    public static List<Item2> scanIntoList(File currentDirectory, List<Item2> targetList) {
        return scanDirectory(currentDirectory, targetList, ScanFilter.SCAN_ONLY);
    }

    /**
     * Walks the tree depth first and passes the same list down, so results pile up in listing
     * order. A null or non-directory argument logs both errors and returns the list unchanged.
     */
    public static List<Item2> scanDirectory(File file, @Nullable List<Item2> list, ScanFilter filterType) {
        File[] files;
        if (list == null) {
            list = new ArrayList<>();
        }
        if (file == null || !file.isDirectory()) {
            Log.LOGGER.error(strings[13]);
            files = null;
        } else {
            files = file.listFiles(fileFilter);
        }
        if (files == null) {
            Log.LOGGER.error(strings[8]);
            return list;
        }
        for (File child : files) {
            if (child.isDirectory()) {
                scanDirectory(child, list, filterType);
                continue;
            }
            // Every non-directory child becomes an Item2 from its path, and it is added only if it
            // passes matchesFilter.
            Item2 item = new Item2(child.toPath(), null, true);
            if (matchesFilter(item, filterType)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Null or unsupported items always fail, and a null filter or BOTH accepts every supported
     * item. UHD_ONLY keeps UHD items and SCAN_ONLY keeps the rest; e.g. a UHD item under SCAN_ONLY
     * fails both checks below.
     */
    public static boolean matchesFilter(@Nullable Item2 item, @Nullable ScanFilter filterType) {
        if (item == null || !item.isSupported()) {
            return false;
        }
        if (filterType == null || filterType == ScanFilter.BOTH) {
            return true;
        }
        if (item.isUhd() && filterType != ScanFilter.SCAN_ONLY) {
            return true;
        }
        if (!item.isUhd() && filterType != ScanFilter.UHD_ONLY) {
            return true;
        }
        return false;
    }

    /**
     * Rewrites each line that starts with the prefix to carry displayCameraId, writing the result
     * to a temp file. The original is swapped out only after a successful pass with at least one
     * match.
     */
    public static boolean filterAndSwap(Path path, int displayCameraId) {
        String baseName = FilenameUtils.removeExtension(path.getFileName().toString());
        Path parent = path.getParent();
        String[] table = strings;
        File tempFile = parent.resolve(baseName + table[12]).toFile();
        File backupFile = parent.resolve(baseName + table[18]).toFile();
        boolean found = false;
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(path.toFile()));
                PrintWriter writer = new PrintWriter(new FileWriter(tempFile))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.startsWith(table[17])) {
                    // A repeated match is logged but still rewritten.
                    if (found && Log.LOGGER != null) {
                        Log.LOGGER.error(table[10] + path + table[9]);
                    }
                    found = true;
                    writer.println(table[4] + displayCameraId);
                } else {
                    writer.println(line);
                }
            }
            // Returning here still closes both streams through try-with-resources, and the
            // original file is not touched.
            if (!found) {
                if (Log.LOGGER != null) {
                    Log.LOGGER.error(strings[20] + path + strings[6]);
                }
                return false;
            }
        } catch (Exception e) {
            if (Log.LOGGER != null) {
                Log.LOGGER.error(table[5] + path + " " + e.getMessage());
            }
            return false;
        }
        // The streams are closed by now, so the temp file is complete. The original moves to the
        // backup name first, replacing any older backup, and then the temp file takes its place.
        try {
            Files.move(path, backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(tempFile.toPath(), path, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            if (Log.LOGGER != null) {
                Log.LOGGER.error(strings[0] + path + " " + e.getMessage());
            }
            return false;
        }
    }

    static {
        // The packed text holds length-prefixed chunks, each XOR-masked with a key and a 7-entry cycle
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 21;
        int offset = -1;
        int key = 38;
        boolean secondPart = false;
        // Slots the decoding never reaches hold "" rather than null.
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            offset++;
            // offset starts at -1 and is incremented first, so the first chunk begins at 0 with
            // the fixed length. Each later chunk's length is the char just after the previous
            // chunk, which the next increment skips.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int slot = pos % 7;
                // The mask slot is the position mod 7, so position 8 uses slot 1.
                int mask = slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 53 : 111 : 121 : 115 : 9 : 1 : 68;
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // When the first part runs out, the loop switches once to the second part and stops
            // after that part ends.
            if (secondPart) {
                break;
            }
            // The second packed part uses another key
            packed = "";
            packedLength = packed.length();
            chunkLength = 9;
            offset = -1;
            key = 98;
            secondPart = true;
        }
        strings = decoded;
        // Created after strings is assigned.
        fileFilter = new MediaFileFilter();
    }
}
