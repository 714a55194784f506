/*
 * FileVisitor for a tree walk that collects the absolute paths of files and directories whose last
 * name element matches a pattern. The pattern is given a fixed syntax prefix, built once when the
 * class loads, before being compiled into a PathMatcher. Every callback returns CONTINUE, so the
 * walk never stops early.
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

public class PatternFileCollector extends SimpleFileVisitor<Path>
{

    private final PathMatcher matcher;
    private       int         matchCount = 0;
    /**
     * Public and filled in visit order; matchCount grows alongside it.
     */
    public        List<String>  matches    = new ArrayList<>();

    public PatternFileCollector(final String pattern)
    {
        // The default file system expects syntax:pattern, so the prefix must supply the syntax
        // part; a malformed pattern makes this constructor throw.
        matcher = FileSystems.getDefault().getPathMatcher(new StringBuilder(syntaxPrefix).append(pattern).toString());
        matches.clear();
    }

    private static final String syntaxPrefix;

    // Decodes the obfuscated matcher syntax prefix.
    static
    {
        final char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do
        {
            final int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 44;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 18;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 9;
                    break;
            }
            // Each character is XORed with 88 combined with a mask chosen by position modulo 7.
            chars[index] = (char) (chars[index] ^ (88 ^ mask));
            index++;
        }
        while (index < chars.length);
        syntaxPrefix = new String(chars).intern();
    }

    void collectMatch( Path path )
    {
        // Only the last name element is matched, so for /a/b/c.txt the matcher sees c.txt; root
        // paths have no file name and are skipped.
        Path name = path.getFileName();
        if( name != null && matcher.matches( name ))
        {
            matchCount++;
            matches.add(path.toAbsolutePath().toString());
        }
    }

    public void close()
    {
    }

    @Override
    public FileVisitResult visitFile(final Path path,
                                     final BasicFileAttributes attrs)
    {
        collectMatch( path );
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult preVisitDirectory(final Path dir,
                                             final BasicFileAttributes attrs)
    {
        // Directories, the start directory included, are tested too, and their contents are still
        // visited.
        collectMatch( dir );
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(final Path file,
                                           final IOException exc)
    {
        // The failure is printed and the walk goes on, and the failed path is never tested against
        // the pattern.
        System.err.println(exc);
        return FileVisitResult.CONTINUE;
    }
}
