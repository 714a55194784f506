package unnamed;

import javax.swing.AbstractAction;

/** Takes the clock of a {@link TimerFrame} to the end of the time range. */
class PresetListenerFive extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final TimerFrame owner;

	PresetListenerFive(TimerFrame owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// Without a clock there is nothing to move.
		if (owner.clock == null)
			return;
		// Sets the current time first and then seeks to the same moment at the upper bound.
		owner.clock.setCurrentTime(owner.clock.getUpperBound().getTime());
		owner.clock.seek(owner.clock.getUpperBound().getTime());
	}
}
