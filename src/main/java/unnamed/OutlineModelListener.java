package unnamed;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/** Follows the changes of an outline's tree model and logs them, for tracing what the chooser shows. */
class OutlineModelListener implements TreeModelListener {

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		log("changed", e);
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		log("inserted", e);
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		log("removed", e);
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		log("structure changed", e);
	}

	private static void log(String what, TreeModelEvent e) {
		// This only logs at debug level and never changes the model.
		Log.LOGGER.debug("outline nodes " + what + " under " + e.getTreePath());
	}
}
