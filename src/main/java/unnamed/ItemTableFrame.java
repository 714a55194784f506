package unnamed;

/**
 * The window listing the items of one group in a table; opened again for the
 * groups shown in its table. Also keeps the strings table the table windows
 * share.
 */
public class ItemTableFrame extends PlacementFrame {

    /**
     * One table for all windows; null until setStringTable is called, and the array is stored as
     * given.
     */
    private static String[] stringTable;

    public ItemTableFrame(Document3 document, DataItem group) {
        super(document, group);
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    public static void setStringTable(String[] table) {
        stringTable = table;
    }
}
