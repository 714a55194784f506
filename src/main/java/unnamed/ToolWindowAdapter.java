package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Reads the base directory of a {@link ToolPanel} again when its window opens, then filters the table. */
class ToolWindowAdapter extends WindowAdapter {

	final ToolPanel owner;

	ToolWindowAdapter(ToolPanel owner) {
		this.owner = owner;
	}

	@Override
	public void windowOpened(WindowEvent e) {
		// Filtering waits for the read to complete, then runs on the Swing event thread.
		owner.refreshAsync().thenRun(() -> javax.swing.SwingUtilities.invokeLater(owner::applyFilters));
	}
}
