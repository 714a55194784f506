/*
 * Handles the OK button of the node-choice frame opened from column 2 of the record table. It
 * looks up the chosen name, stores the matching node on the record, writes the node's name into
 * column 2 of that row and hides the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

class SelectionConfirmListener implements ActionListener {
	private final JFrame dialog;
	private final int row;
	private final Item4 item;

	SelectionConfirmListener(TableMouseHandler2 handler, Item4 item2, int r, JFrame dialog2) {
		owner = handler;
		item = item2;
		row = r;
		dialog = dialog2;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		String string = (String) TableMouseHandler2.getWindow(owner).listCombo.getSelectedItem();
		SceneNode2 node = TableMouseHandler2.getWindow(owner).itemsByName.get(string);
		// An unknown name yields a null node; otherwise the node is built by FormUtils.toNode from
		// the scene node's archive.
		item.node = node != null ? FormUtils.toNode(node.getArchive()) : null;
		TableMouseHandler2.getWindow(owner).tableModel.setValueAt(item.node.getName(), row, 2);
		dialog.setVisible(false);
	}
	final TableMouseHandler2 owner;
}
