package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The items of a list property (vertices, campaigns...) with the one selected, -1 for none. */
public class PointList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    private final int selectedIndex;

    public PointList() {
        // -1 means that no item is selected.
        this.selectedIndex = -1;
    }

    public PointList(List<T> items, int selectedIndex) {
        super(items);
        // The index is fixed at construction and does not follow later adds or removals.
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
