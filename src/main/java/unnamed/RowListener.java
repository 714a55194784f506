package unnamed;

import java.util.EventListener;

/**
 * Follows the selection of the rows (items) of a view.
 * Implementations override one of the three methods; the others lead to it.
 */
public interface RowListener extends EventListener {

	default void onSelectionChanged(Selection selection) {
		onSelectionEvent(selection);
	}

	default void onSelectionEvent(Selection selection) {
		handleSelection(selection);
	}

	default void handleSelection(Selection selection) {
		onSelectionChanged(selection);
	}
}
