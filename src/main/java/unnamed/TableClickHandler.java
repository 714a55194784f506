package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Hands the clicks on the table of a {@link ReservationFrame} to the frame. */
class TableClickHandler extends MouseAdapter {

	final ReservationFrame owner;

	TableClickHandler(ReservationFrame owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Each event is handed on unchanged; the frame decides what it means.
		owner.mouseClicked(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.mousePressed(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		owner.mouseReleased(e);
	}
}
