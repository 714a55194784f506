/*
 * Flips the view's reflected state on each click and then has the owner toolbar update its state;
 * press, release and click are all marked consumed, so later listeners that check isConsumed
 * ignore them, and hovering switches the cursor between a hand and the registry default.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ToggleClickListener extends MouseAdapter{
	final ViewToolbar owner;
	private final FilterView view;
	ToggleClickListener(ViewToolbar owner,FilterView view){
		this.owner = owner;
		this.view = view;
	}
	@Override
		public void mouseClicked(final MouseEvent e) {
			boolean value=view.isReflected();
			view.setReflected(
					!value,
					true
			);
			e.consume();
			owner.updateState();
		}
	@Override
		public void mousePressed(final MouseEvent e) {
			e.consume();
		}
	@Override
		public void mouseReleased(final MouseEvent e) {
			e.consume();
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
