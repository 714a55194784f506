package unnamed;

import java.awt.event.ActionEvent;

/** Starts the clock, or pauses it while it runs. */
class TenthToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	TenthToolAction(MainWindow owner, String name) {
		super(owner, name, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// With no clock the action does nothing.
		if (clock() != null)
			SelectFlagAction.toggle(clock());
	}
}
