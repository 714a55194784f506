package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;

/**
 * A kind of file, known by the extension of its name.
 */
public interface FileExtension {

    /** Files without an extension */
    FileExtension NONE = new AppResources("");
    /** Any file, whatever its extension */
    FileExtension DEFAULT = new AppResources(AppResources.ANY);

    /**
     * @return the extension with its dot, as in {@code .png}, ready to append to a base name; empty for none
     */
    String getExtension();

    /**
     * @return the extension without its dot, as in {@code png}
     */
    default String getName() {
        String extension = getExtension();
        // For example ".png" gives "png"; an extension without a dot is given as it is.
        return extension.startsWith(".") ? extension.substring(1) : extension;
    }

    /**
     * @param file a file
     * @return if the name of the file has this extension
     */
    default boolean accepts(File file) {
        if (file == null) {
            return false;
        }
        // The ANY extension matches every file, even one without an extension.
        if (AppResources.ANY.equals(getName())) {
            return true;
        }
        String extension = AppResources.extensionOf(file.getName());
        // The comparison uses this extension in lower case.
        return extension.equals(getName().toLowerCase(Locale.ROOT));
    }

    /**
     * @param name    a file name
     * @param replace true to replace the extension the name has, false to append this extension in any case
     * @return the name with this extension
     */
    default String resolveName(String name, boolean replace) {
        String base = replace ? stripExtension(name) : name;
        String extension = getExtension();
        // For ".png": "a.txt" gives "a.txt.png" when appending and "a.png" when replacing; "a.PNG"
        // is left unchanged when appending.
        if (!replace && !extension.isEmpty() && name.toLowerCase(Locale.ROOT).endsWith(extension.toLowerCase(Locale.ROOT))) {
            return name;
        }
        return base + extension;
    }

    /**
     * @param path    path of a file
     * @param replace see {@link #resolveName(String, boolean)}
     * @return the path beside it whose name has this extension
     */
    default Path resolve(Path path, boolean replace) {
        Path name = path.getFileName();
        // A root path has no name and is returned unchanged.
        if (name == null) {
            return path;
        }
        return path.resolveSibling(resolveName(name.toString(), replace));
    }

    /**
     * @param file    a file, or null
     * @param replace see {@link #resolveName(String, boolean)}
     * @return the file beside it whose name has this extension
     */
    default File resolve(File file, boolean replace) {
        return file == null ? null : resolve(file.toPath(), replace).toFile();
    }

    /**
     * @param name a file name
     * @return the name without its extension
     */
    static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        // The dot must come after the first character of the last segment: "a.b" gives "a", but
        // ".bashrc" and "dir.v2/file" are unchanged.
        return dot > separator + 1 ? name.substring(0, dot) : name;
    }

    /**
     * @param name a file name, or a path
     * @return the name of the file without directories and extension
     */
    static String baseNameOf(String name) {
        // For example "/x/y/scan.e57" gives "scan".
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return stripExtension(name.substring(separator + 1));
    }
}
