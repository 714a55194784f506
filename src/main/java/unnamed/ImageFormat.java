package unnamed;

import java.nio.file.Path;
import java.util.Locale;

/** A file format that images are read from and written to. */
public enum ImageFormat implements FileExtension {
    JPG("jpg", "jpeg", false, "jpeg"),
    /**
     * The third argument says whether the format holds alpha: true for PNG, GIF and TIFF.
     */
    PNG("png", "png", true),
    BMP("bmp", "bmp", false),
    GIF("gif", "gif", true),
    TIFF("tif", "tiff", true, "tiff"),
    /**
     * UNKNOWN matches no extension, so it is returned only as the fallback.
     */
    UNKNOWN("", "", false);

    private final String extension;
    private final String typeName;
    private final boolean alpha;
    private final String[] aliases;

    ImageFormat(String extension, String typeName, boolean alpha, String... aliases) {
        this.extension = extension;
        this.typeName = typeName;
        this.alpha = alpha;
        this.aliases = aliases;
    }

    /** The file extension with its dot, e.g. ".png", as its callers append it to a name. */
    public String extension() {
        return getExtension();
    }

    /** The file extension with its dot, e.g. ".png", ready to append to a base name. */
    @Override
    public String getExtension() {
        // The dot is added only to a real extension: PNG gives ".png".
        return extension.isEmpty() ? "" : "." + extension;
    }

    /** The name with this format's extension, added unless the name has it already. */
    public String toFileName(final String name) {
        final String ext = getExtension();
        // Only the name is lower-cased for the test, so "A.PNG" stays as it is for PNG, while "a"
        // becomes "a.png".
        return name.toLowerCase(Locale.ROOT).endsWith(ext) ? name : name + ext;
    }

    /** The format name ImageIO knows this format by. */
    public String getTypeName() {
        return typeName;
    }

    /** Whether files of this format can hold an alpha channel. */
    public boolean hasAlpha() {
        return alpha;
    }

    private boolean matches(String ext) {
        if (this == UNKNOWN) {
            return false;
        }
        // Besides the extension, aliases also count: "jpeg" finds JPG and "tiff" finds TIFF.
        if (extension.equals(ext)) {
            return true;
        }
        for (String alias : aliases) {
            if (alias.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** The format of a file name or bare extension ("a.PNG", ".png", "png"); UNKNOWN if none fits. */
    public static ImageFormat formatOf(String name) {
        if (name == null) {
            return UNKNOWN;
        }
        // The text after the last dot, or all of it when there is no dot. "a.PNG", ".png" and
        // "png" all give "png".
        String ext = name.substring(name.lastIndexOf('.') + 1).trim().toLowerCase(Locale.ROOT);
        // The first match in declaration order wins.
        for (ImageFormat format : values()) {
            if (format.matches(ext)) {
                return format;
            }
        }
        return UNKNOWN;
    }

    /** The format named by the text (its constant's name, as shown by toString), else by extension. */
    public static ImageFormat fromString(String text) {
        for (ImageFormat format : values()) {
            // Constant names are compared without case, so "png" matches PNG by name. A null text
            // matches nothing and ends as UNKNOWN.
            if (format.toString().equalsIgnoreCase(text)) {
                return format;
            }
        }
        return formatOf(text);
    }

    /** The format of the file at the given path, by its extension. */
    public static ImageFormat forPath(Path path) {
        // A path with no file name, such as a root, gives UNKNOWN.
        Path fileName = path == null ? null : path.getFileName();
        return fileName == null ? UNKNOWN : formatOf(fileName.toString());
    }

    /** The image format that a resource's file extension stands for. */
    public static ImageFormat fromExtension(FileExtension extension) {
        if (extension instanceof ImageFormat) {
            return (ImageFormat) extension;
        }
        // Any other kind of extension is looked up by the name it reports.
        return extension == null ? UNKNOWN : formatOf(extension.getName());
    }
}
