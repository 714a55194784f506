package unnamed;

import java.awt.event.ActionEvent;

/** Sets the clock back to the time span of the items of the window. */
class SixthToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	SixthToolAction(MainWindow owner, String name) {
		// There is no window, as this action opens no dialog.
		super(owner, name, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Without a clock there is nothing to set back.
		if (clock() != null)
			owner.refreshClock();
	}
}
