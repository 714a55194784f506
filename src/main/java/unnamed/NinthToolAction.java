package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;

/** Shows the period after the one shown in the summary panel. */
class NinthToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	NinthToolAction(MainWindow owner, String name, Window window) {
		super(owner, name, window);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Repaints only when nextPeriod reports a move; without a summary panel the action does
		// nothing.
		if (owner.getSummaryPanel() != null && owner.getSummaryPanel().nextPeriod())
			window.repaint();
	}
}
