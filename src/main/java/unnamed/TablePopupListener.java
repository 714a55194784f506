/*
 * Shows the popup menu on mouse release and, for a popup trigger, moves the table selection to the
 * row under the pointer unless that row is already selected.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

class TablePopupListener extends MouseAdapter {
	private final JTable table;
	private final JPopupMenu menu;
	
	TablePopupListener(final JTable table,final JPopupMenu menu){
		this.table = table;
		this.menu = menu;
	}
	@Override
	public void mouseReleased(final MouseEvent e) {
		showMenu(e);
		if (e.isPopupTrigger()) {
			int row=table.rowAtPoint(e.getPoint());
			int col=table.columnAtPoint(e.getPoint());
			// Keeping an existing selection lets the menu act on all selected rows;
			// changeSelection with both flags false replaces it with the clicked cell.
			if(!table.isRowSelected(row))
				table.changeSelection(row,col,false,false);
	    }
	}

	private void showMenu(final MouseEvent e) {
		menu.show(e.getComponent(), e.getX(),
				e.getY());
	}
	
}
