package unnamed;

import javax.swing.event.TreeModelEvent;

/** Logs the changes of a file tree model (at debug level): which nodes were changed, added or taken away. */
class TreeModelListener implements javax.swing.event.TreeModelListener {

	/**
	 * Checking the level first avoids building the message, including the path text, while debug
	 * logging is off.
	 */
	private static void log(String change, TreeModelEvent e) {
		if (Log.LOGGER.isDebugEnabled())
			Log.LOGGER.debug("Tree " + change + " under " + e.getTreePath() + ": " + (e.getChildren() == null ? 0 : e.getChildren().length) + " node(s)");
	}

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		log("nodes changed", e);
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		log("nodes inserted", e);
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		log("nodes removed", e);
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		// A structure change has no child count to report, only the path.
		if (Log.LOGGER.isDebugEnabled())
			Log.LOGGER.debug("Tree structure changed under " + e.getTreePath());
	}
}
