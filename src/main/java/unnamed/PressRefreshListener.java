/*
 * Refreshes the panel on each mouse press, but only while the panel has a current value; with
 * current null a press does nothing.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressRefreshListener extends MouseAdapter{
	final Refreshable panel;
	PressRefreshListener(Refreshable panel){
		this.panel = panel;
	}
	@Override
	public void mousePressed(final MouseEvent evt){
		if(panel.current!=null){
			panel.refresh();
		}
	}
}
