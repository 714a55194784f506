package unnamed;

import java.util.ArrayList;

/**
 * Reads the settings documents and column lists kept as text in the configuration.
 */
public final class MarkupParser {

    /** Separates the width from the name in a column entry, as in {@code Name:120} */
    private static final char WIDTH_SEPARATOR = ':';

    private MarkupParser() {
    }

    /**
     * @param text a settings document, in the text form of {@link ConfigStore}
     * @return the settings of the document
     */
    public static DynamicRecord parseDocument(String text) {
        return new DynamicRecord(text);
    }

    /**
     * @param text settings documents, one a line
     * @return the settings of each document that is not blank
     */
    @SuppressWarnings("unchecked")
    public static <T extends ConfigStore> ArrayList<T> parseDocumentList(String text) {
        ArrayList<T> documents = new ArrayList<>();
        if (text == null) {
            return documents;
        }
        // Splits on any line break (\R matches \n, \r\n and \r), so text saved on any platform
        // gives the same documents; blank lines, a trailing one included, add nothing.
        for (String line : text.split("\\R")) {
            if (!line.isBlank()) {
                documents.add((T) parseDocument(line));
            }
        }
        return documents;
    }

    /**
     * @param columns column entries, each a name optionally followed by its width
     * @return the position of each column under its name
     */
    public static ConfigStore parseAttributes(String[] columns) {
        ConfigStore positions = new ConfigStore();
        if (columns == null) {
            return positions;
        }
        for (int i = 0; i < columns.length; i++) {
            // A later column of the same name overwrites the earlier position; the key is the name
            // without its width, so "Name:120" at index 2 gives Name -> 2.
            positions.set(nameOf(columns[i]), Integer.valueOf(i));
        }
        return positions;
    }

    /**
     * @param columns column entries, each a name optionally followed by its width
     * @return the fixed width of each column that gives one, under its name
     */
    public static ConfigStore parseRecord(String[] columns) {
        ConfigStore widths = new ConfigStore();
        if (columns == null) {
            return widths;
        }
        for (String column : columns) {
            // The last colon splits, so "A:B:80" is name "A:B" with width 80; an entry with no
            // colon has no fixed width.
            int split = column.lastIndexOf(WIDTH_SEPARATOR);
            if (split < 0) {
                continue;
            }
            try {
                widths.set(nameOf(column), Integer.valueOf(column.substring(split + 1).trim()));
            } catch (NumberFormatException ex) {
                Log.LOGGER.warn(ex.getMessage());
            }
        }
        return widths;
    }

    /**
     * Trimmed either way, so " Name : 120" and "Name" share one key.
     */
    private static String nameOf(String column) {
        int split = column.lastIndexOf(WIDTH_SEPARATOR);
        return (split < 0 ? column : column.substring(0, split)).trim();
    }
}
