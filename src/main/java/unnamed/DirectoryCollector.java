package unnamed;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects, while a folder tree is walked, the files whose name matches a pattern: a glob
 * (e.g. "*.xml") or else an ending; an empty pattern takes every file.
 */
class DirectoryCollector extends SimpleFileVisitor<Path> {

	/** The paths of the files found, in the order they were visited. */
	final List<String> files = new ArrayList<>();
	private final String pattern;
	private final PathMatcher matcher;

	DirectoryCollector(String pattern) {
		this.pattern = pattern == null ? "" : pattern;
		// Any '*', '?' or '{' makes the pattern a glob; otherwise it is a plain ending, e.g.
		// ".xml".
		boolean glob = this.pattern.indexOf('*') >= 0 || this.pattern.indexOf('?') >= 0
				|| this.pattern.indexOf('{') >= 0;
		this.matcher = glob ? FileSystems.getDefault().getPathMatcher("glob:" + this.pattern) : null;
	}

	private boolean matches(Path file) {
		Path name = file.getFileName();
		if (name == null)
			return false;
		if (matcher != null)
			return matcher.matches(name);
		// An empty ending matches every name.
		return name.toString().endsWith(pattern);
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) {
		// Only regular files are collected, each stored as its absolute path text.
		if (attributes.isRegularFile() && matches(file))
			files.add(file.toAbsolutePath().toString());
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed(Path file, IOException e) {
		Log.LOGGER.warn("Cannot read " + file + ": " + e.getMessage());
		// An unreadable file is logged and skipped, and the walk goes on.
		return FileVisitResult.CONTINUE;
	}
}
