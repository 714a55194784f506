/*
 * Action that flips the frame's third flag, then refreshes its viewer, passing false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleThirdFlagAction extends AbstractAction{
	final MainFrame3 frame;
	ToggleThirdFlagAction(MainFrame3 ke,String keyDescription){
		super(keyDescription);
		frame = ke;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		frame.setThirdFlag(!frame.getThirdFlag());
		frame.refreshViewer(false);
	}
}
