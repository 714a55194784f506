package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/** Shows a part of a {@link ReservationFrame} while a check box is ticked, and hides it otherwise. */
class VisibilityToggle implements ActionListener {

	final ReservationFrame owner;
	private final JComponent part;

	VisibilityToggle(ReservationFrame owner, JComponent part) {
		this.owner = owner;
		this.part = part;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Events from other sources leave the part as it is but still lay the frame out again.
		if (e.getSource() instanceof AbstractButton)
			part.setVisible(((AbstractButton) e.getSource()).isSelected());
		// validate lays the frame out around the shown or hidden part; repaint then draws it.
		owner.validate();
		owner.repaint();
	}
}
