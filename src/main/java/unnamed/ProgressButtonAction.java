package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The action of the button of a {@link ProgressPanel}: the panel handles the press, then its controls are hidden. */
class ProgressButtonAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final ProgressPanel owner;

	ProgressButtonAction(ProgressPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.actionPerformed(e);
		// Hiding comes after the panel has handled the press; if that handling throws, the
		// controls stay shown.
		ProgressPanel.hide(owner);
	}
}
