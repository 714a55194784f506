package unnamed;

import java.util.EventListener;

public interface TreeListener extends EventListener {

	public void itemSelected(ItemSelectEvent e);  
	public void entriesChanged(ItemSelectEvent e);        
	public void itemChanged(ItemSelectEvent e);
	public void treeChanged(ItemSelectEvent e);
	public void stateChanged(ItemSelectEvent e);

	/** The tree was cleared and built again. */
	default void onCleared(ItemSelectEvent e) {
		treeChanged(e);
	}

	/** A node of the tree changed. */
	default void onChanged(ItemSelectEvent e) {
		itemChanged(e);
	}

	/** A node was added to the tree. */
	default void onAdded(ItemSelectEvent e) {
		treeChanged(e);
	}

	/** A node was removed from the tree. */
	default void onRemoved(ItemSelectEvent e) {
		treeChanged(e);
	}

	/** A node moved within the tree. */
	default void onMoved(ItemSelectEvent e) {
		treeChanged(e);
	}
}
