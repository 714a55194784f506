package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/** When a {@link ReservationFrame} gets the focus, its table takes the keys; when it loses it, an edit in progress is kept. */
class FocusHandler3 implements WindowFocusListener {

	final ReservationFrame owner;

	FocusHandler3(ReservationFrame owner) {
		this.owner = owner;
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		// With no table there is nothing to give the focus to.
		if (owner.table != null)
			owner.table.requestFocusInWindow();
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		// stopCellEditing commits the edited value so it is kept when the focus leaves. If the
		// editor rejects the value, editing goes on.
		if (owner.table != null && owner.table.isEditing())
			owner.table.getCellEditor().stopCellEditing();
	}
}
