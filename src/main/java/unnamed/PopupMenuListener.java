/*
 * Shows one fixed popup menu at the pointer position within the component that received the event.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupMenuListener extends MouseAdapter {
	private final JPopupMenu menu;
	
	PopupMenuListener(final JPopupMenu menu){
		this.menu = menu;
	}

	/**
	 * Both press and release are checked because platforms differ in which of the two events
	 * reports the popup trigger.
	 */
	@Override
	public void mousePressed(final MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			showMenu(evt);
		}
	}

	@Override
	public void mouseReleased(final MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			showMenu(evt);
		}
	}

	private void showMenu(final MouseEvent evt) {
		menu.show(evt.getComponent(), evt.getX(),
				evt.getY());
	}

}
