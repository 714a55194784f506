/*
 * Calls onPress on the owner's view state when the mouse is pressed, and switches its cursor to a
 * hand while hovered and back to the registry default when the pointer leaves.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressHoverListener extends MouseAdapter{
	final ViewToolbar owner;
	PressHoverListener(ViewToolbar owner){
		this.owner = owner;
	}
	@Override
		public void mousePressed(final MouseEvent e) {
		owner.viewState.onPress();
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
