package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JComponent;
import javax.swing.ToolTipManager;

/**
 * The action of the information button of a frame ({@link ReservationFrame}, {@link PointEditorFrame}): it does no work on the
 * reservations; pressing the button shows its information (its tooltip) at once.
 */
class NoOpFrameAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final JFrame owner;

	NoOpFrameAction(JFrame owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only a component can show a tooltip; any other source is ignored.
		if (!(e.getSource() instanceof JComponent))
			return;
		JComponent button = (JComponent) e.getSource();
		// A made-up mouse-moved event at the button's centre makes the shared tooltip manager show
		// the tip as if the pointer rested there.
		ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(button, MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), 0, button.getWidth() / 2, button.getHeight() / 2, 0, false));
	}
}
