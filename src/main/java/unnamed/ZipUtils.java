/*
 * Builds zip archives from a directory, reads archive comments, extracts zip streams into a
 * directory, scans entry names for a prefix, and copies or looks up single entries. Archiving runs
 * zipFolder, zipFolderTo, writeZip and then addFilesToZip; extraction runs extractZipTo into
 * extractZip, or unzipFile into extractStream. Both extractors resolve each entry against the
 * target and skip any entry whose normalized path falls outside it. All log text comes from the
 * static messages table, filled once in the static initializer. The static guard, read by the
 * loops, starts null and is set by extractZip when Counter.current() is 0, changing how later
 * calls run.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtils
{
    /**
     * Log prefixes read by fixed index; the static initializer creates all 13 slots as non-null
     * strings before any method runs.
     */
    private static final String[] messages;
    /**
     * Shared by every caller and thread with no synchronization; the code reads only whether it is
     * null.
     */
    private static int[] guard;
    
    /**
     * All members are static, so no instance is ever needed.
     */
    private ZipUtils() {
    }
    
    /**
     * The archive path comes from fileExtension.resolve on the source directory, so the zip is
     * placed wherever that resolution points.
     */
    public static boolean zipFolder(@NotNull final Path sourceDirPath, @Nullable final String comment, @NotNull final FileExtension fileExtension) {
        return zipFolderTo(sourceDirPath, comment, fileExtension.resolve(sourceDirPath, false));
    }
    
    public static boolean zipFolderTo(@NotNull final Path sourceDirPath, @Nullable final String comment, @NotNull final Path zipFilePath) {
        try {
            // A missing source returns false before any archive file is created; any later
            // exception is logged with messages[8] and also becomes false.
            if (!sourceDirPath.toFile().exists()) {
                return false;
            }
            writeZip(sourceDirPath, comment, zipFilePath, FileUtil.listFiles(sourceDirPath));
            return true;
        }
        catch (Exception e) {
            Log.LOGGER.error(ZipUtils.messages[8] + sourceDirPath + "\n" + e.getMessage());
            return false;
        }
    }
    
    public static void writeZip(@NotNull final Path sourceDirPath, @Nullable final String comment, @NotNull final Path zipFilePath, @NotNull final List<String> files) throws IOException {
        // Returning here happens before the FileOutputStream is opened, so a null list leaves no
        // empty archive behind.
        if (files == null) {
            return;
        }
        // FileOutputStream truncates an existing file at zipFilePath, and closing the
        // ZipOutputStream writes the central directory and the comment.
        try (ZipOutputStream s = new ZipOutputStream(new FileOutputStream(zipFilePath.toFile()))) {
            Log.LOGGER.info(ZipUtils.messages[12] + zipFilePath);
            // Blank comments are skipped according to CollectionUtils.isEmpty, leaving the archive
            // with no comment.
            if (!CollectionUtils.isEmpty(comment)) {
                s.setComment(comment);
            }
            addFilesToZip(sourceDirPath, files, s);
            Log.LOGGER.info(ZipUtils.messages[10] + zipFilePath);
        }
    }
    
    /**
     * Every file path must relativize against sourceDirPath; mixing absolute and relative paths
     * makes relativize throw IllegalArgumentException. The 2048-byte buffer is reused for every
     * file, and each putNextEntry closes the previous entry.
     */
    public static void addFilesToZip(final Path sourceDirPath, final List<String> files, final ZipOutputStream s) throws IOException {
        final int[] guard = getGuard();
        final byte[] buffer = new byte[2048];
        final Iterator<String> iterator = files.iterator();
        // while the guard is set, the first element is taken without checking
        boolean checkNext = guard == null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            final String filePath = iterator.next();
            // For example, source /a and file /a/b/c.txt give the relative path b/c.txt, which
            // FileUtil.entryName turns into the entry name.
            final Path fsPath = sourceDirPath.relativize(Paths.get(filePath));
            if (!CollectionUtils.isIgnored(fsPath)) {
                final String relativeFile = FileUtil.entryName(fsPath);
                Log.LOGGER.debug(ZipUtils.messages[9] + relativeFile);
                final ZipEntry zipEntry = new ZipEntry(relativeFile);
                s.putNextEntry(zipEntry);
                // The bytes are read through the original string path, not the relativized one.
                try (InputStream in = new FileInputStream(filePath)) {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        s.write(buffer, 0, len);
                    }
                }
            }
        }
    }
    
    public static String readZipComment(final String zipFilePath) {
        return readZipComment(new File(zipFilePath));
    }
    
    /**
     * ZipFile.getComment returns null when the archive has no comment, while any failure to open
     * it is logged and yields "", so callers can tell the two apart.
     */
    public static String readZipComment(final File zipFile) {
        try (ZipFile archive = new ZipFile(zipFile)) {
            return archive.getComment();
        }
        catch (Exception e) {
            Log.LOGGER.error(ZipUtils.messages[3] + zipFile + "\n" + e.getMessage());
        }
        return "";
    }
    
    /**
     * Entries are read in stream order and each one gets its parent directories created first.
     * Closing the ZipInputStream also closes the caller's inputStream. I/O errors propagate, and a
     * normal finish always returns true.
     */
    public static Boolean extractZip(final InputStream inputStream, final Path destDirectory) throws IOException {
        final int[] guard = getGuard();
        if (!destDirectory.toFile().exists()) {
            // The mkdirs result is ignored; a failure shows up later when an entry is written.
            destDirectory.toFile().mkdirs();
        }
        final ZipInputStream zipIn = new ZipInputStream(inputStream);
        ZipEntry entry = zipIn.getNextEntry();
        // while the guard is set, the first entry is taken without checking
        boolean checkEntry = guard == null;
        while (!checkEntry || entry != null) {
            checkEntry = true;
            final Path entryPath = destDirectory.resolve(entry.getName());
            // For example, the entry ../x under /d resolves to /x, which is outside /d, so it is
            // skipped without an error.
            if (isWithin(destDirectory, entryPath)) {
                final File file = entryPath.toFile();
                final String parentPath = file.getParent();
                new File(parentPath).mkdirs();
                if (entry.isDirectory()) {
                    file.mkdirs();
                }
                // with the guard set, directory entries are written as files too
                if (!entry.isDirectory() || guard != null) {
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] bytesIn = new byte[1024];
                    int read = 0;
                    // ZipInputStream.read stops at the end of the current entry, so each file gets
                    // only its own bytes.
                    while ((read = zipIn.read(bytesIn)) > 0) {
                        fos.write(bytesIn, 0, read);
                    }
                    fos.close();
                }
            }
            entry = zipIn.getNextEntry();
        }
        zipIn.closeEntry();
        zipIn.close();
        // Setting the guard here affects every later call to addFilesToZip, extractZip,
        // containsEntry and extractStream.
        if (Counter.current() == 0) {
            setGuard(new int[2]);
        }
        return true;
    }
    
    /**
     * With withArchiveFolder, /out and data.zip extract into /out plus stripExtension of data.zip.
     * Any failure, including an existing target, is logged with its stack trace and returns false.
     */
    public static Boolean extractZipTo(final File zipFile, Path extractDirPath, final boolean withArchiveFolder) {
        try {
            if (withArchiveFolder) {
                extractDirPath = extractDirPath.resolve(FileExtension.stripExtension(zipFile.getName()));
            }
            if (!FileUtil.createDirectory(extractDirPath, false)) {
                // Thrown only so the catch below logs the target path and returns false.
                throw new FileAlreadyExistsException(extractDirPath.toString());
            }
            return extractZip(new FileInputStream(zipFile), extractDirPath);
        }
        catch (Exception e) {
            Log.LOGGER.error(ZipUtils.messages[2] + zipFile + ZipUtils.messages[4] + extractDirPath);
            Log.LOGGER.error(Log.stackTraceOf(e));
            return false;
        }
    }
    
    /**
     * Opens the file itself and reads entries until the first non-directory entry whose name
     * starts with messages[5]. The stream is closed on normal return, and I/O errors propagate.
     */
    public static Boolean containsEntry(final String zipFilePath) throws IOException {
        final int[] guard = getGuard();
        boolean containsAppPlugin = false;
        final FileInputStream file = new FileInputStream(zipFilePath);
        final ZipInputStream zipInputStream = new ZipInputStream(file);
        ZipEntry entry = zipInputStream.getNextEntry();
        if (guard != null) {
            Counter.setCount(Counter.getCount() + 1);
        }
        // while the guard is set, the first entry is taken without checking
        boolean checkEntry = guard == null;
        while (!checkEntry || (entry != null && !containsAppPlugin)) {
            checkEntry = true;
            if (!entry.isDirectory()) {
                // Once the flag becomes true the loop stops, so a later entry can never reset it.
                containsAppPlugin = entry.getName().startsWith(ZipUtils.messages[5]) && guard == null;
            }
            entry = zipInputStream.getNextEntry();
        }
        zipInputStream.closeEntry();
        zipInputStream.close();
        return containsAppPlugin;
    }
    
    /**
     * A missing archive and other I/O errors are logged differently, and both return false.
     */
    public static boolean unzipFile(final Path destDirPath, final Path zipFilePath) {
        try (InputStream inputStream = new FileInputStream(zipFilePath.toFile())) {
            extractStream(destDirPath, inputStream);
            return true;
        }
        catch (FileNotFoundException e) {
            Log.LOGGER.error(ZipUtils.messages[11] + zipFilePath + ZipUtils.messages[0]);
        }
        catch (IOException e) {
            Log.LOGGER.error(ZipUtils.messages[7] + zipFilePath + ZipUtils.messages[6]);
            Log.LOGGER.error(Log.stackTraceOf(e));
        }
        return false;
    }
    
    /**
     * Unlike extractZip, this does not create extractDirPath first and keeps going after a single
     * file fails to copy. It closes the caller's stream when it finishes.
     */
    public static void extractStream(final Path extractDirPath, final InputStream inputStream) throws IOException {
        final int[] guard = getGuard();
        try (ZipInputStream zipStream = new ZipInputStream(inputStream)) {
            ZipEntry zipEntry = zipStream.getNextEntry();
            // while the guard is set, the first entry is taken without checking
            boolean checkEntry = guard == null;
            while (!checkEntry || zipEntry != null) {
                checkEntry = true;
                final Path entryDestPath = extractDirPath.resolve(zipEntry.getName());
                if (isWithin(extractDirPath, entryDestPath)) {
                    boolean writeFile = !zipEntry.isDirectory();
                    // Short-circuiting skips creation for directories that already exist; only a
                    // failed creation is logged with messages[1].
                    if (zipEntry.isDirectory() && !entryDestPath.toFile().exists() && !FileUtil.createDirectory(entryDestPath, false)) {
                        Log.LOGGER.error(entryDestPath + ZipUtils.messages[1]);
                        // with the guard set, a directory that could not be created is written as a file
                        writeFile = guard != null;
                    }
                    if (writeFile) {
                        final File fileInsideZip = entryDestPath.toFile();
                        // The file is then opened with append false, so an existing file at that
                        // path is overwritten.
                        FileUtil.prepareFile(fileInsideZip);
                        try (FileOutputStream fileOutputStream = new FileOutputStream(fileInsideZip, false)) {
                            // IOUtils.copy reads only up to the end of the current entry.
                            IOUtils.copy(zipStream, fileOutputStream);
                        }
                        catch (Exception e) {
                            Log.LOGGER.error(Log.stackTraceOf(e));
                        }
                    }
                }
                zipEntry = zipStream.getNextEntry();
            }
        }
    }
    
    public static boolean copyFromZip(@NotNull final Path zipFilePath, @NotNull final Path entry, @NotNull final Path destPath) {
        // Opens the archive as a zip file system, so the entry is addressed as a path inside it.
        try (FileSystem zipFileSystem = FileSystems.newFileSystem(zipFilePath)) {
            // With no copy options, an existing destPath raises FileAlreadyExistsException, which
            // is caught and turns into false.
            Files.copy(zipFileSystem.getPath(entry.toString()), destPath);
            return true;
        }
        catch (Exception e) {
            Log.LOGGER.error(Log.stackTraceOf(e));
            return false;
        }
    }
    
    @Nullable
    public static ZipEntry findEntry(@NotNull final Path relPath, final ZipFile zipFile) {
        // The lookup tries the raw relPath string first, then the FileUtil.entryName form, and
        // returns null when neither matches.
        ZipEntry e = zipFile.getEntry(relPath.toString());
        if (e != null) {
            return e;
        }
        e = zipFile.getEntry(FileUtil.entryName(relPath));
        return e;
    }
    
    public static Enumeration<? extends ZipEntry> listEntries(final Path path) {
        try {
            final ZipFile zipFile = new ZipFile(path.toFile());
            // The enumeration is only usable while the ZipFile it came from stays open.
            return zipFile.entries();
        }
        catch (Exception ex) {
            System.out.println(ex);
            // Failures are printed to standard output instead of the logger, and callers must
            // handle null.
            return null;
        }
    }
    
    public static void setGuard(final int[] guard) {
        ZipUtils.guard = guard;
    }
    
    public static int[] getGuard() {
        return ZipUtils.guard;
    }
    
    // true if the target stays inside the directory once resolved
    private static boolean isWithin(final Path directory, final Path target) {
        // Path.startsWith compares whole name elements, so /data2/f is not within /data. Relative
        // paths are first made absolute against the working directory.
        return target.toAbsolutePath().normalize().startsWith(directory.toAbsolutePath().normalize());
    }
    
    static {
        // Starting from null makes every loop check hasNext or null entries before reading.
        setGuard(null);
        // decodes the message table
        final String[] array = new String[13];
        int count = 0;
        String encoded = "";
        int length = "".length();
        // The first piece's length is held here; after each piece, the character at the new
        // position gives the next piece's length.
        char chunk = '\u0016';
        int pos = -1;
        int key = 126;
        boolean lastPart = false;
        // Slots that are never decoded still hold non-null strings.
        java.util.Arrays.fill(array, "");
        if (encoded.length() > 0)
        while (true) {
            pos++;
            final char[] chars = encoded.substring(pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0: {
                        mask = 114;
                        break;
                    }
                    case 1: {
                        mask = 46;
                        break;
                    }
                    case 2: {
                        mask = 8;
                        break;
                    }
                    case 3: {
                        mask = 42;
                        break;
                    }
                    case 4: {
                        mask = 71;
                        break;
                    }
                    case 5: {
                        mask = 70;
                        break;
                    }
                    default: {
                        mask = 118;
                        break;
                    }
                }
                // Each character is XORed with key combined with a mask that cycles through seven
                // values by position.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Each decoded piece fills the next slot, so the order of pieces fixes the indices
            // used by the methods above.
            array[count++] = new String(chars).intern();
            pos += chunk;
            if (pos < length) {
                chunk = encoded.charAt(pos);
                continue;
            }
            // The second encoded string is processed with its own key and first length, and
            // lastPart ends the loop after it.
            if (lastPart) {
                break;
            }
            encoded = "";
            length = "".length();
            chunk = '\u0010';
            pos = -1;
            key = 24;
            lastPart = true;
        }
        messages = array;
    }
}
