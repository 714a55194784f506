/*
 * Keeps the owning ButtonDialog registered as a settings listener only while its window has focus,
 * adding it when focus is gained and removing it when focus is lost.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler2 implements WindowFocusListener {
	final ButtonDialog owner;

	WindowFocusHandler2(ButtonDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowLostFocus(WindowEvent windowEvent) {
		owner.settings.removeListener(owner);
	}

	@Override
	public void windowGainedFocus(WindowEvent windowEvent) {
		owner.settings.addListener(owner);
	}
}
