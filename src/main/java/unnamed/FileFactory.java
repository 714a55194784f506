/*
 * Hands out Path and File objects by passing each method's arguments unchanged to a
 * ForwardingPath, AbsoluteFile or RelativeFile constructor and returning the result as the plain
 * JDK type, so callers depend only on Path and File. A separate logging hook formats messages and
 * passes them to a replaceable consumer.
 */
package unnamed;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;

public class FileFactory {

    /**
     * Starts as a no-op, so logFormatted output is discarded until code in this package assigns
     * another consumer.
     */
    static java.util.function.Consumer<String> printer = text -> { };

    /**
     * Formatting runs before the consumer is called, so a bad format string throws
     * IllegalFormatException even while printer is the no-op.
     */
    static void logFormatted(String message, Object... replacements) {
        printer.accept(String.format(message, replacements));
    }

    public static Path newPath(Path path) {
        return new ForwardingPath(path);
    }

   public static Path newPathFromUri(URI uri) {
        return new ForwardingPath(uri);
    }

   public static Path newPathFromName(String name) {
        return new ForwardingPath(name);
    }

   public static File newFile(File file) {
        return new AbsoluteFile(file);
    }

   public static File newFileFromUri(URI uri) {
        return new AbsoluteFile(uri);
    }

   public static File newChildFile(File file, String just_filename) {
        return new AbsoluteFile(file, just_filename);
    }

   public static File newFileFromName(String pathname) {
        return new AbsoluteFile(pathname);
    }

   public static File newFileInParent(String parent, String child) {
        return new AbsoluteFile(parent, child);
    }

   public static File newRelativeFile(File relative_file) {
        return new RelativeFile(relative_file);
    }

   public static File newRelativeFileFromUri(URI relative_path_uri) {
        return new RelativeFile(relative_path_uri);
    }

   public static File newRelativeChildFile(File parent_relative, String relative_path) {
        return new RelativeFile(parent_relative, relative_path);
    }

   public static File newRelativeFileFromName(String path_name) {
        return new RelativeFile(path_name);
    }

    public static File newRelativeFileInParent(String parent, String child) {
        return new RelativeFile(parent, child);
    }

}
