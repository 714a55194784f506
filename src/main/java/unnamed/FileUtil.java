package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * File and folder helpers: making and emptying folders, file names and extensions, listings.
 * Failures are logged and reported as false (or null) rather than thrown.
 */
public final class FileUtil {

	/** The empty path, standing for "no path". */
	public static final Path EMPTY_PATH = Paths.get("");
	/**
	 * The same object as EMPTY_PATH.
	 */
	public static final Path DEFAULT_PATH = EMPTY_PATH;
	/** The folder the program runs from. */
	public static final Path appPath = Paths.get(System.getProperty("user.dir", "")).toAbsolutePath();

	private static int[] flags;

	private FileUtil() {
	}

	public static int[] getFlags() {
		return flags;
	}

	// Other names of getFlags used across the program.
	public static int[] readCounts() { return flags; }
	public static int[] defaultFlags() { return flags; }

	// ---- folders

	public static boolean ensureDirectory(Path dir) {
		return ensureDirectory(dir, true);
	}

	/** Makes the folder (and its parents) unless it exists; errors are logged when {@code log}. */
	public static boolean ensureDirectory(Path dir, boolean log) {
		try {
			// Succeeds when the folder already exists; fails when the path is an existing file.
			Files.createDirectories(dir);
			return true;
		} catch (IOException | RuntimeException e) {
			if (log)
				Log.LOGGER.error("Cannot create folder " + dir + ": " + e);
			return false;
		}
	}

	public static boolean createDirectories(Path dir) { return ensureDirectory(dir, true); }
	public static boolean createDirectory(Path dir, boolean log) { return ensureDirectory(dir, log); }

	/** Makes the folder, emptied first when {@code clean}. */
	public static boolean prepareDirectory(Path dir, boolean clean) {
		if (clean)
			clean(dir);
		return ensureDirectory(dir, true);
	}

	/** Deletes what the folder holds, keeping the folder. */
	public static boolean clean(Path dir) {
		try {
			// A missing folder, or a path that is a file, is left alone and counts as emptied.
			if (Files.isDirectory(dir))
				FileUtils.cleanDirectory(dir.toFile());
			return true;
		} catch (IOException | RuntimeException e) {
			Log.LOGGER.error("Cannot empty folder " + dir + ": " + e);
			return false;
		}
	}

	/** Deletes the file or the folder with all it holds; errors are logged when {@code log}. */
	public static boolean deletePath(Path path, boolean log) {
		try {
			if (Files.isDirectory(path))
				FileUtils.deleteDirectory(path.toFile());
			else
				Files.deleteIfExists(path);
			return true;
		} catch (IOException | RuntimeException e) {
			if (log)
				Log.LOGGER.error("Cannot delete " + path + ": " + e);
			return false;
		}
	}

	public static boolean delete(File file) {
		return deletePath(file.toPath(), true);
	}

	// ---- files

	/** Makes the folder of the file. */
	public static boolean ensureParent(Path file) {
		// Made absolute so a bare file name gets the working folder as parent; only a root has no
		// parent.
		Path parent = file.toAbsolutePath().getParent();
		return parent == null || ensureDirectory(parent, true);
	}

	public static boolean createParentDirs(Path file) { return ensureParent(file); }

	/**
	 * Readies a file to be read or written: its folder made when {@code makeFolder}. The file itself is
	 * left as it is (its callers read it, or write it anew).
	 */
	public static boolean prepare(Path file, boolean makeFolder) {
		return !makeFolder || ensureParent(file);
	}

	public static boolean prepare(File file, boolean makeFolder) {
		return prepare(file.toPath(), makeFolder);
	}

	/** Readies a file to be written: its folder made. */
	public static boolean prepareFile(File file) {
		return prepare(file.toPath(), true);
	}

	/** Whether the file is there, or can be written: its folder is there. */
	public static boolean exists(File file) {
		// A relative name is made absolute first so it has a parent folder to look at.
		return file != null && (file.exists() || file.getAbsoluteFile().getParentFile().isDirectory());
	}

	public static boolean isDirectory(Path path) {
		return path != null && Files.isDirectory(path);
	}

	/** Whether the file can be written: it is writable, or it (and, when asked, its folder) can be made. */
	public static boolean isWritable(Path path, boolean createParent) {
		if (Files.exists(path))
			return Files.isWritable(path);
		Path parent = path.toAbsolutePath().getParent();
		// The folder is made only when missing and asked for; a failure to make it shows as the
		// parent not being writable.
		if (parent != null && !Files.exists(parent) && createParent)
			ensureDirectory(parent, true);
		return parent != null && Files.isWritable(parent);
	}

	public static boolean ensureWritable(File file) {
		return isWritable(file.toPath(), true);
	}

	public static String readString(Path path) throws IOException {
		// Unlike readText, trims the text and throws when the file can't be read.
		return new String(Files.readAllBytes(path), StandardCharsets.UTF_8).trim();
	}

	/** The text of the file (UTF-8), or an empty text when it can't be read. */
	public static String readText(Path path) {
		try {
			return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.LOGGER.error("Cannot read " + path + ": " + e);
			// An unreadable file and an empty one both give "".
			return "";
		}
	}

	public static ZipFile openZip(File file) {
		try {
			return new ZipFile(file);
		} catch (IOException e) {
			Log.LOGGER.error("Cannot open archive " + file + ": " + e);
			return null;
		}
	}

	/** When the file was last changed, or the fallback when that can't be read. */
	public static Date getFileDate(Path path, Date fallback) {
		try {
			return new Date(Files.getLastModifiedTime(path).toMillis());
		} catch (IOException | RuntimeException e) {
			return fallback;
		}
	}

	/** The file's name, size and date, for reports. */
	public static String describe(Path path) {
		File file = path.toFile();
		// A missing file reports 0 bytes and a date of 0 milliseconds, as File.length and
		// lastModified give 0 then.
		return file.getName() + " (" + file.length() + " bytes, "
				+ DateFormat.getDateTimeInstance().format(new Date(file.lastModified())) + ")";
	}

	// ---- listings

	/** The files below the folder, as paths that start with the folder's path. */
	public static List<String> listFiles(Path dir) throws IOException {
		// The walk includes the folder itself, dropped by the file test; closing the stream
		// releases the folder handles it keeps open.
		try (Stream<Path> files = Files.walk(dir)) {
			return files.filter(Files::isRegularFile).map(Path::toString).sorted()
					.collect(Collectors.toList());
		}
	}

	/**
	 * The files in the folder (and below it when {@code recursive}) that the filter (a
	 * FileFilter, FilenameFilter or Swing file filter; null for all) takes, sorted by path.
	 */
	public static List<File> listFiles(File dir, Object filter, boolean recursive) {
		List<File> result = new ArrayList<>();
		// listFiles gives null for a path that is not a folder or can't be read; that yields an
		// empty list.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return result;
		for (File f : files) {
			// Folders are never in the result, even when the filter takes them.
			if (f.isDirectory()) {
				if (recursive)
					result.addAll(listFiles(f, filter, true));
			} else if (accepts(filter, f)) {
				result.add(f);
			}
		}
		// Sorted by path text; each level of the recursion sorts, and the whole is sorted again
		// here.
		result.sort(Comparator.naturalOrder());
		return result;
	}

	private static boolean accepts(Object filter, File f) {
		if (filter instanceof FileExtension)
			return ((FileExtension) filter).accepts(f);
		if (filter instanceof FileFilter)
			return ((FileFilter) filter).accept(f);
		if (filter instanceof FilenameFilter)
			return ((FilenameFilter) filter).accept(f.getParentFile(), f.getName());
		if (filter instanceof javax.swing.filechooser.FileFilter)
			return ((javax.swing.filechooser.FileFilter) filter).accept(f);
		// A null or unknown filter takes every file.
		return true;
	}

	// ---- names

	/** The path with '/' separators, as used in archives and class-path resources. */
	public static String toPathString(Path path) {
		return FilenameUtils.separatorsToUnix(path.toString());
	}

	public static String entryName(Path path) {
		return toPathString(path);
	}

	/** The extension without the dot, or "" when there is none. */
	public static String getExtension(String name) {
		return FilenameUtils.getExtension(name);
	}

	public static String getExtension(File file) {
		return getExtension(file.getName());
	}

	public static File removeExtension(File file) {
		return new File(file.getParentFile(), FilenameUtils.removeExtension(file.getName()));
	}

	/** The path without the extension of its file name. */
	public static String baseName(String path) {
		return FilenameUtils.removeExtension(path);
	}

	/** Whether the file is of one of the kinds. */
	public static boolean matchesExtensions(Path path, FileExtension[] extensions) {
		for (FileExtension e : extensions)
			if (e.accepts(path.toFile()))
				return true;
		return false;
	}

	/** The absolute path with the extension added, or put in place of its own when {@code replace}. */
	public static Path withExtension(Path path, FileExtension extension, boolean replace) {
		return path.resolveSibling(extension.resolveName(path.getFileName().toString(), replace)).toAbsolutePath();
	}

	/** A file name as shown to users: no extension, underscores as spaces. */
	public static String toDisplayName(String fileName) {
		// "my_file.txt" gives "my file".
		return FilenameUtils.removeExtension(fileName).replace('_', ' ').trim();
	}

	/** A name fit for a file: characters not allowed in file names replaced by '_'. */
	public static Path normalizeName(String name) {
		// Backslash, slash, colon, star, question mark, quote, angle brackets, bar and control
		// characters become '_': " a/b:c " gives "a_b_c".
		return Paths.get(name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_"));
	}

	/** The file as an absolute path with "." and ".." removed. */
	public static File normalize(File file) {
		return file.toPath().toAbsolutePath().normalize().toFile();
	}

	/** The path as text of at most about {@code max} characters, the middle left out. */
	public static String shortenPath(Path path, int max) {
		String text = path.toString();
		if (text.length() <= max)
			return text;
		// max 13 keeps 5 at each end, 13 in all. At least one is kept, so a small max (2) still
		// gives 5 characters.
		int keep = Math.max(1, (max - 3) / 2);
		return text.substring(0, keep) + "..." + text.substring(text.length() - keep);
	}
}
