package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Pauses the clock of a {@link TimerFrame}, or lets it run again (also after it was stopped). */
class SelectFlagAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final TimerFrame owner;

	SelectFlagAction(TimerFrame owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Nothing happens while the frame has no clock.
		if (owner.clock != null)
			toggle(owner.clock);
	}

	/** Lets a paused or stopped clock run; pauses a running one. */
	static void toggle(PlaybackClock clock) {
		boolean stopped = clock.isStopped();
		if (stopped)
			clock.setStopped(false);
		// A stopped clock is restarted and unpaused whatever its pause flag was. A running clock
		// has its pause flag flipped.
		clock.setPaused(!stopped && !clock.isPaused());
	}
}
