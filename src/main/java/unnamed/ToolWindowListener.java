package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Takes the choices of a {@link ToolPanel} in when its window is closed. */
class ToolWindowListener extends WindowAdapter {

	final ToolPanel owner;

	ToolWindowListener(ToolPanel owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Runs when closing is requested, while the window still exists.
		owner.commit();
	}
}
