package unnamed;

import javax.swing.AbstractAction;

/** Lets the clock of a {@link TimerFrame} run forwards, the default direction. */
class ForwardDirectionAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final TimerFrame owner;

	ForwardDirectionAction(TimerFrame owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// With no clock, the buttons are left as they are too.
		if (owner.clock == null)
			return;
		owner.clock.setDirection(ActionEvent.FORWARD);
		// The preset buttons show forward as the chosen direction.
		owner.defaultPresetButton.setSelected(true);
		owner.presetButtonFour.setSelected(false);
	}
}
