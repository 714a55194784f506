package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The view windows docked in the main window, and which of them is selected (has the focus of
 * the view commands); none is selected while the main window itself has the focus.
 */
public class DockManager {

	/**
	 * Copy-on-write, so readers can walk the list while windows are docked or removed on other
	 * threads.
	 */
	private final List<PovDockable2> dockables = new CopyOnWriteArrayList<>();
	private volatile PovDockable2 selected;

	public void add(PovDockable2 dockable) {
		// Null and duplicates are ignored, so each window is listed once.
		if (dockable != null && !dockables.contains(dockable))
			dockables.add(dockable);
	}

	public void remove(PovDockable2 dockable) {
		dockables.remove(dockable);
		// Removing the selected window also clears the selection.
		if (selected == dockable)
			selected = null;
	}

	/** The docked view windows, in the order they were docked. */
	public PovDockable2[] getDockables() {
		return dockables.toArray(new PovDockable2[0]);
	}

	/** Selects the window (null: none); one that is not docked is docked first. */
	public void select(PovDockable2 dockable) {
		// The window is docked before it is selected, so it is in the list when selected.
		if (dockable != null)
			add(dockable);
		selected = dockable;
	}

	public PovDockable2 getSelected() {
		return selected;
	}
}
