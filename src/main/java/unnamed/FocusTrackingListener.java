/*
 * Mirrors window focus into the owner's arrowKeysLocked flag, which is true while the window has
 * focus and false once it loses it.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class FocusTrackingListener implements WindowFocusListener {
	FocusTrackingListener(MainFrame4 mainFrame4) {
		this.owner = mainFrame4;
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		owner.arrowKeysLocked = true;
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		owner.arrowKeysLocked = false;
	}
	final MainFrame4 owner;
}
