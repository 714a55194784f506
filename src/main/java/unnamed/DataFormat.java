package unnamed;

import java.io.File;
import java.util.Locale;

/** The file formats the program imports and exports, recognised by their file extension. */
public enum DataFormat {
    MSZ("msz"),
    VSZ("vsz"),
    OBJ("obj"),
    XML("xml"),
    CSV("csv"),
    EDF_DIPDE("dipde"),
    RVM("rvm"),
    DATAL("datal"),
    ATT("att");

    private final String extension;

    DataFormat(String extension) {
        this.extension = extension;
    }

    /** The extension, lower case and without the dot. */
    public String getExtension() {
        return extension;
    }

    /** Whether files of the given kind are of this format. */
    public boolean supports(FileExtension kind) {
        return kind != null && extension.equalsIgnoreCase(kind.getName());
    }

    /** The format whose extension the file's name ends with; null for a file of none of them. */
    public static DataFormat forFile(File file) {
        for (DataFormat format : values())
            if (format.accepts(file))
                return format;
        return null;
    }

    /** Whether the file's name ends with this format's extension (case ignored). */
    public boolean accepts(File file) {
        return file != null && file.getName().toLowerCase(Locale.ROOT).endsWith("." + extension);
    }
}
