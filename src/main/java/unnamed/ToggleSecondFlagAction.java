/*
 * Action that flips the frame's second flag, then refreshes its viewer, passing false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleSecondFlagAction extends AbstractAction{
	final MainFrame3 frame;
	ToggleSecondFlagAction(MainFrame3 ke,String keyDescription){
		super(keyDescription);
		frame = ke;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		frame.setSecondFlag(!frame.getSecondFlag());
		frame.refreshViewer(false);
	}
}
