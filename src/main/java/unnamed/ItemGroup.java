package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A cluster of touching cells of a {@link Grid}. */
public class ItemGroup {

	private final Grid grid;
	private final List<Mode3> items = new ArrayList<>();

	public ItemGroup(Grid grid) {
		this.grid = grid;
	}

	/**
	 * Returns the live list, so changes made by callers change the group.
	 */
	public List<Mode3> getItems() {
		return items;
	}

	public void addItem(Mode3 cell) {
		items.add(cell);
	}

	public void addAllItems(List<Mode3> cells) {
		items.addAll(cells);
	}
}
