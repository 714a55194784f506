/*
 * Applies a ProjectionSetter to the owner toolbar's view state as soon as the mouse is pressed,
 * not on click, and shows a hand cursor while hovered, restoring the registry default on exit.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressActionListener extends MouseAdapter{
	final ViewToolbar owner;
	private final ProjectionSetter action;
	PressActionListener(ViewToolbar owner,ProjectionSetter action){
		this.owner = owner;
		this.action = action;
	}
	@Override
		public void mousePressed(final MouseEvent e) {
			action.applyTo(owner.viewState);
		}
	@Override
		public void mouseEntered(final MouseEvent evt) {
			owner.viewState.setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
	@Override
		public void mouseExited(final MouseEvent evt) {
			owner.viewState.setCursorName(CursorRegistry.defaultName);
		}
}
