/*
 * Turns a component into a link to a file path: clicking opens the path through Browser, and the
 * component itself shows a hand cursor while hovered and the default cursor once the pointer
 * leaves.
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

class PathLinkListener extends MouseAdapter {
	private final Path path;
	private final Component component;
	
	PathLinkListener(final Path path,final Component component){
		this.path = path;
		this.component = component;
	}
	@Override
	public void mouseClicked(final MouseEvent arg0) {
		Browser.open(path);
	}

	@Override
	public void mouseEntered(final MouseEvent arg0) {
		component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(final MouseEvent arg0) {
		component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
