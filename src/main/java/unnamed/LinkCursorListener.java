/*
 * Makes a component behave as a link: a click opens the document's path through Browser, and the
 * owner frame shows a hand cursor while the pointer is over it and the default cursor after it
 * leaves.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LinkCursorListener extends MouseAdapter {
	final ItemListFrame view;
	private final Document4 link;
	LinkCursorListener(ItemListFrame view,Document4 link){
		this.view = view;
		this.link=link;
	}
	@Override
	public void mouseClicked(final MouseEvent arg0) {
		Browser.open(link.getPath());
	}

	@Override
	public void mouseEntered(final MouseEvent arg0) {
		view.frame.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(final MouseEvent arg0) {
		view.frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
