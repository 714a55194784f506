package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;

/** Shows the period before the one shown in the summary panel. */
class EighthToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	EighthToolAction(MainWindow owner, String name, Window window) {
		super(owner, name, window);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Repaints only when the panel really moved back a period. Without a summary panel nothing
		// happens.
		if (owner.getSummaryPanel() != null && owner.getSummaryPanel().previousPeriod())
			window.repaint();
	}
}
