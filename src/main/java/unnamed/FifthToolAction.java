/*
 * Reads the owner frame's extended state and flips it between maximised and normal; windows that
 * are not frames are left alone.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;

/** Maximises the window, or gives it back its former size. */
class FifthToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	FifthToolAction(MainWindow owner, String name, Window window) {
		super(owner, name, window);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!(window instanceof java.awt.Frame))
			return;
		java.awt.Frame frame = (java.awt.Frame) window;
		// Both bits of MAXIMIZED_BOTH must be set, so a frame maximised only horizontally or
		// vertically counts as not maximised and gets maximised.
		boolean maximized = (frame.getExtendedState() & java.awt.Frame.MAXIMIZED_BOTH) == java.awt.Frame.MAXIMIZED_BOTH;
		frame.setExtendedState(maximized ? java.awt.Frame.NORMAL : java.awt.Frame.MAXIMIZED_BOTH);
	}
}
