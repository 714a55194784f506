package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Pauses the clock of a {@link TimerFrame}, or lets it run again. */
class SelectFlagAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final TimerFrame owner;

	SelectFlagAction(TimerFrame owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.clock != null)
			owner.clock.setPaused(!owner.clock.isPaused());
	}
}
