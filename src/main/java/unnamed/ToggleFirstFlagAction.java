/*
 * Action that flips the frame's first flag, then refreshes its viewer, passing false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleFirstFlagAction extends AbstractAction{
	final MainFrame3 frame;
	ToggleFirstFlagAction(MainFrame3 ke,String keyDescription){
		super(keyDescription);
		frame = ke;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		frame.setFirstFlag(!frame.getFirstFlag());
		frame.refreshViewer(false);
	}
}
