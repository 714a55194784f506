/*
 * Sets the owning frame's clock running backwards and selects the frame's fourth preset button
 * while clearing its default one; nothing happens while the frame has no clock.
 */
package unnamed;

import javax.swing.AbstractAction;

/** Lets the clock of a {@link TimerFrame} run backwards. */
class BackwardDirectionAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final TimerFrame owner;

	BackwardDirectionAction(TimerFrame owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// Without a clock the buttons are left as they are, so they never show a direction that
		// was not set.
		if (owner.clock == null)
			return;
		owner.clock.setDirection(ActionEvent.BACKWARD);
		owner.presetButtonFour.setSelected(true);
		owner.defaultPresetButton.setSelected(false);
	}
}
