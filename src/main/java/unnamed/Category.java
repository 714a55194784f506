package unnamed;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

/**
 * Kind of a file format, record or check result. Stored by its code in record files.
 */
public enum Category {
    NONE(0, "None"),
    UNDEFINED(1, "Undefined"),
    GROUP(2, "Group"),
    CLOUD(3, "Cloud"),
    FILECHECK_HEADER(10, "File header"),
    LINECHECK_COORDINATES(20, "Coordinates"),
    LINECHECK_STATE_DELETE_WITH_EQUIPMENT(21, "Deleted with equipment"),
    RF_ALREADY_EXISTS_IN_DE(30, "Already exists");

    private final short code;
    private final String label;

    Category(int code, String label) {
        // Stored as a short, which every code here fits.
        this.code = (short) code;
        this.label = label;
    }

    public short getCode() {
        return code;
    }

    /** The category with that code, {@link #UNDEFINED} for an unknown one. */
    public static Category fromCode(short code) {
        // Linear search over all constants in declaration order.
        for (Category c : values()) {
            if (c.code == code) {
                return c;
            }
        }
        // An unknown code reads as UNDEFINED, never as NONE.
        return UNDEFINED;
    }

    public String getLabel() {
        return label;
    }

    /** The heading of the category in reports: its label. */
    public String getTitle() {
        return label;
    }

    /**
     * The constant's name, not the label shown to users.
     */
    public String getName() {
        return name();
    }

    /**
     * The format of the entry's file, told by its extension, for the categories that hold files
     * (groups and clouds); null for the others or an unknown extension.
     */
    public DataFormat classify(PageSource entry) {
        // Only GROUP and CLOUD hold files. Every other category gets null.
        if (entry == null || (this != GROUP && this != CLOUD)) {
            return null;
        }
        String ext = entry.getFileExt();
        for (DataFormat format : DataFormat.values()) {
            // Compared ignoring case, so "TXT" and "txt" match. The first format in declaration
            // order wins.
            if (format.getExtension().equalsIgnoreCase(ext)) {
                return format;
            }
        }
        return null;
    }

    /** The known format of this kind that reads files of the extension; null when none does. */
    public CellType resolve(FileExtension extension) {
        for (CellType type : CellType.known()) {
            // The first known type of this kind that takes the extension wins.
            if (type.getKind() == this && type.acceptsItem(extension)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The file chooser filters of the known formats of this kind, one per format with its extensions.
     *
     * @param writableOnly only the formats that can write files
     * @param withAll      first a filter that takes the files of all these formats
     */
    public List<ExtensionFilter> getFilters(boolean writableOnly, boolean withAll) {
        List<ExtensionFilter> filters = new ArrayList<>();
        List<String> all = new ArrayList<>();
        for (CellType type : CellType.known()) {
            // Types of another kind are skipped, and with writableOnly so are those that can't
            // write.
            if (type.getKind() != this || (writableOnly && !type.canWrite())) {
                continue;
            }
            List<String> patterns = new ArrayList<>();
            for (AppResources extension : type.getExtensions()) {
                // Each extension becomes a pattern such as "*.txt".
                patterns.add("*." + extension.getExtension());
            }
            // A type without extensions gets no filter, and adds nothing to the combined one.
            if (!patterns.isEmpty()) {
                filters.add(new ExtensionFilter(type.getLabel(), patterns));
                all.addAll(patterns);
            }
        }
        if (withAll && !all.isEmpty()) {
            // The combined filter goes first, under the category's label, and only when some
            // pattern exists.
            filters.add(0, new ExtensionFilter(getLabel(), all));
        }
        return filters;
    }
}
