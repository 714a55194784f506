package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Takes the clock of a {@link TimerFrame} back to the start of the time range. */
class ResetSelectionAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final TimerFrame owner;

	ResetSelectionAction(TimerFrame owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// There is nothing to reset before the frame has a clock.
		if (owner.clock == null)
			return;
		// Both the current time and the seek go to the lower bound.
		owner.clock.setCurrentTime(owner.clock.getLowerBound().getTime());
		owner.clock.seek(owner.clock.getLowerBound().getTime());
	}
}
