package unnamed;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.AbstractAction;

/** Takes the clock of a {@link TimerFrame} to the present time. */
class SyncTimeAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final TimerFrame owner;

	SyncTimeAction(TimerFrame owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Without a clock, the action does nothing.
		if (owner.clock == null)
			return;
		Date now = new Date();
		// The same instant is used for both calls, so the current time and the seek position
		// agree.
		owner.clock.setCurrentTime(now);
		owner.clock.seek(now);
	}
}
