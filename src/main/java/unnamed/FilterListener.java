package unnamed;

import java.util.EventListener;

/**
 * A listener to events regarding model contents.
 *
 */
public interface FilterListener extends EventListener {
	void onItemModified(FilterEvent e);

	void onItemRemoved(FilterEvent e);

	void onItemDeleted(FilterEvent e);

	void onContentsReset(FilterEvent e);

	void onItemSelectionChanged(FilterEvent e);
}
