/*
 * Disposes the help frame it holds each time the action it listens to fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Closes a {@link HelpFrame}. */
class HelpCloseListener implements ActionListener {

	final HelpFrame owner;

	HelpCloseListener(HelpFrame owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.dispose();
	}
}
