/*
 * Visitor for a file-tree walk that collects every visited file and directory whose last name
 * element matches a PathMatcher pattern. Each hit is stored twice in public lists that callers
 * read after the walk: once as an absolute path string and once as the visited Path. An entry that
 * cannot be visited is printed to standard error and the walk goes on.
 */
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

public class PathCollector extends SimpleFileVisitor<Path> {

	private final PathMatcher matcher;
    private int matchCount = 0;
    
    public List<String> matchedPaths = new ArrayList<>();
    
    public List<Path> matchedFiles = new ArrayList<>();

    public PathCollector(String pattern) {
        // getPathMatcher expects a syntax:pattern string, so the decoded prefix and the caller's
        // pattern together must form one, otherwise it throws.
        matcher = FileSystems.getDefault().getPathMatcher(patternPrefix + pattern);
        matchedPaths.clear();
        matchedFiles.clear();
    }

    void addMatch(Path file) {
        // Only the last name element is matched, so the pattern is tested against a name like
        // report.txt rather than the whole path. getFileName is null for a root, which is skipped.
        Path name = file.getFileName();
        if (name != null && matcher.matches(name)) {
            matchCount++;
            matchedPaths.add(file.toAbsolutePath().toString());
            matchedFiles.add(file);
        }
    }

    public void reset()
    {

    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        addMatch(file);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir,
            BasicFileAttributes attrs) {
        // Directories go through the same test, so matching directory names are collected as well
        // as files.
        addMatch(dir);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) {
        // A failing entry, such as an unreadable one, is reported and skipped instead of ending
        // the walk.
        System.err.println(exc);
        return FileVisitResult.CONTINUE;
    }

	private final static String patternPrefix;

	static {
		// Decodes the prefix put before every pattern.
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0)
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 114;
				break;
			case 1:
				mask = 117;
				break;
			case 2:
				mask = 116;
				break;
			case 3:
				mask = 87;
				break;
			case 4:
				mask = 15;
				break;
			case 5:
				mask = 18;
				break;
			default:
				mask = 114;
				break;
			}
			// Each character is XOR-ed with a fixed value combined with the mask picked by its
			// position modulo seven, so the masks repeat every seven characters.
			chars[i] = (char) (chars[i] ^ (106 ^ mask));
			i++;
		} while (i < chars.length);
		// Built once during class initialisation, so it is set before any constructor reads it.
		patternPrefix = new String(chars).intern();
	}
}
