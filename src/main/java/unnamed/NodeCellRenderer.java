/*
 * Renders a tree-table cell as the progress bar of the background task attached to that row's
 * node, or as a blank label otherwise. The row number is used directly as the index of the root's
 * child, so the rows must line up with the nodes directly under the root.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class NodeCellRenderer extends DefaultTableCellRenderer {

	private AbstractTreeTable tree;
	
    public NodeCellRenderer(AbstractTreeTable tree) {
		super();
		this.tree = tree;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		
		
		ObjectNode node = (ObjectNode)tree.getNodeModel().getRoot().getChildAt(row);
		
		String text = "";
		try {
			ValueTransferable userObject = node.getPayload();
			BackgroundTask item = null;
			if (userObject != null) {
				item = userObject.getMeta();
			}
			if (item != null) {

				int percent = 0;
				percent = item.getPercent();

				// Zero percent keeps the blank label; anything above 100 is clamped, so 130 draws
				// a full bar at 100.
				if(percent != 0) {
					if(percent > 100) {
						percent = 100;
					}
					ProgressPanel p = item.getProgressPanel();
					if(p != null) {
						p.getProgressBar().setValue(percent);
						return p.getProgressBar();
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading the node or task is logged, and the cell falls back to the
			// blank label.
			Log.LOGGER.error(e);
		}
		
		super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		
		return this;
	}

    
}
