package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An object of the tree or the scene that offers entries for its context menu
 * (see {@link PopupDisplay}).
 */
public interface ValueFunction {

	/** The entries the object offers for the event; none unless it says otherwise. */
	default Collection<MenuEntry> getMenuEntries(InputEvent2 event) {
		// A new mutable list on each call, so callers may add to it.
		return new ArrayList<>();
	}
}
