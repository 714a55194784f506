package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;

/** Asks for a filter text and filters the items of the window by it. */
class SecondToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	SecondToolAction(MainWindow owner, String name, Window window) {
		super(owner, name, window);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog is prefilled with the current filter. Cancel gives null and leaves the filter
		// alone.
		String text = javax.swing.JOptionPane.showInputDialog(window, getValue(NAME), owner.getSession().getFilterText());
		// The window repaints only when applyFilter reports that the filter was taken.
		if (text != null && owner.applyFilter(text.trim()))
			owner.repaint();
	}
}
