/*
 * Applies a Binding3 to the owner toolbar's view state as soon as the mouse is pressed, not on
 * click, and shows a hand cursor while hovered, restoring the registry default on exit.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressBindingListener extends MouseAdapter{
	final ViewToolbar owner;
	private final Binding3 binding;
	PressBindingListener(ViewToolbar owner,Binding3 binding){
		this.owner = owner;
		this.binding = binding;
	}
		@Override
		public void mousePressed(final MouseEvent e) {
			owner.viewState.applyBinding(binding);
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
