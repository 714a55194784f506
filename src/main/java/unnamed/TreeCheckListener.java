/*
 * Toggles check states of file nodes when column 1 of a tree table is clicked with the first
 * button, then reloads the owner with the table disabled until the reload finishes.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.function.BiConsumer;

import org.jdesktop.swingx.JXTreeTable;

class TreeCheckListener extends MouseAdapter {
	private final JXTreeTable treeTable;
	final FileSource owner;
	
	TreeCheckListener(final FileSource source,final JXTreeTable treeTab) {
		this.owner = source;
		this.treeTable = treeTab;
	}

	@Override
	public void mouseClicked(final MouseEvent evt) {
		String[] names=AbstractIndex.getNames();
		Point vPoint = new Point(evt.getX(), evt.getY());
		int col = treeTable.columnAtPoint(vPoint);
		if(col!=1)return;
		int row = treeTable.rowAtPoint(vPoint);
		TreeNode10 node = (TreeNode10) treeTable.getPathForRow(row)
				.getLastPathComponent();
		
		final LinkedList<CheckNode> recursionList = new LinkedList<CheckNode>();
		
		// Maps a tree node to its CheckNode by the node's string value, sets its check state and
		// records it; nodes without a CheckNode are skipped.
		BiConsumer<TreeNode10, Boolean> act = (dir, value) -> {
			CheckNode checkNode = (findNode(dir));
			if (checkNode == null)
				return;

			recursionList.add(checkNode);

			checkNode.setChecked(value);
		};
		//activating checkbox
		switch (evt.getButton()) {
		case MouseEvent.BUTTON1:
			int c =col;
			if (c == 1) {
				Object val = treeTable.getValueAt(row, col);
				boolean value =! (Boolean) val;
				toggle: {
				// A node that is not removable is enabled or disabled and each of its children
				// gets the new state; when names is non-null nothing more is done.
				if (!node.isRemovable()) {
					node.setEnabled(value);
					node.getChildren().forEach((dir) -> act.accept(dir, value));
					if(names!=null)break toggle;
				}
					// control checks the clicked node, alt checks all others
					if(evt.isControlDown()||evt.isAltDown()) {
							
							// Control alone checks the clicked node and unchecks all other check
							// nodes; alt alone does the reverse; both together check every one of
							// them.
							act.accept(node,evt.isControlDown());
							CheckNode clickedNode=findNode(node);
							for(CheckNode e:owner.checkNodes.values()){
								if(e==clickedNode)continue;
								e.setChecked(evt.isAltDown());
							}
							if(names!=null)break toggle;
					}
					act.accept(node,value);
				}
					// Disabling the table blocks further clicks until the reload future completes
					// and re-enables it.
					treeTable.setEnabled(false);
					treeTable.repaint();
					owner.reload()
							.thenRun(()->
									treeTable.setEnabled(true)
								
							);
			}
		break;
		default:break;
		}

	}

	private CheckNode findNode(TreeNode10 node) {
		String value = (String)node.getValue();
		CheckNode checkNode=owner.getCheckNode(value);
		return checkNode;
	}

}
