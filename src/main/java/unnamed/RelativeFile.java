package unnamed;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A file whose path is kept relative to the working directory when it lies below it, so that it
 * stays valid when the folder it is in is moved as a whole.
 */
public class RelativeFile extends File {

    private static final long serialVersionUID = 1L;

    public RelativeFile(File file) {
        super(relative(file));
        FileFactory.logFormatted("relative file %s", getPath());
    }

    public RelativeFile(URI uri) {
        this(new File(uri));
    }

    public RelativeFile(File parent, String child) {
        this(new File(parent, child));
    }

    public RelativeFile(String pathname) {
        this(new File(pathname));
    }

    public RelativeFile(String parent, String child) {
        this(new File(parent, child));
    }

    /** The path of the file relative to the working directory, or its absolute path when it is not below it. */
    private static String relative(File file) {
        // A relative path is kept as given, already relative to the working directory.
        if (!file.isAbsolute()) {
            return file.getPath();
        }
        // The working directory is read anew on each call.
        Path base = Paths.get("").toAbsolutePath().normalize();
        Path path = file.toPath().normalize();
        // Both paths are normalized. Example: working directory /work, file /work/a/../b/c.las
        // gives b/c.las; /other/c.las stays absolute.
        return path.startsWith(base) ? base.relativize(path).toString() : path.toString();
    }
}
