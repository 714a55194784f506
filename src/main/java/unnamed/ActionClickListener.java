/*
 * Turns any mouse click on the component it is attached to into a call of the action's
 * actionPerformed, passing a null event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ActionClickListener extends MouseAdapter {
	final ActionSource action;
	ActionClickListener(ActionSource action){
		this.action = action;
	}
	@Override
	public void mouseClicked(MouseEvent arg0) {
		
		ActionEvent evt=null;
		action.actionPerformed(evt
				);
		
	}
}
