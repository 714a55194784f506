package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The items behind one row of the object tree (scene nodes or records). The class also keeps
 * the tree's switches: whether rows can be selected and whether a click keeps the selection.
 */
public class NodeData {

    /**
     * Static, so each switch holds for every row at once; volatile, so a change made on one thread
     * is seen on others.
     */
    private static volatile boolean selectable = true;
    private static volatile boolean multiSelect;

    private final List<Object> items = new ArrayList<>();

    public NodeData(List<?> items) {
        if (items != null) {
            // A null list gives a row with no items; the items are copied in.
            this.items.addAll(items);
        }
    }

    public static boolean isSelectable() {
        return selectable;
    }

    public static void setSelectable(boolean value) {
        selectable = value;
    }

    public static boolean isMultiSelect() {
        return multiSelect;
    }

    public static void setMultiSelect(boolean value) {
        multiSelect = value;
    }

    /** The items of the row, first the one the row shows. */
    public List<Object> getItems() {
        return items;
    }
}
