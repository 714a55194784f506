/*
 * Hides the RecordPanel when the attached button fires, leaving its store and fields untouched.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HideWindowListener implements ActionListener {
HideWindowListener(RecordPanel window){
	this.window = window;
}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		window.setVisible(false);
	}
	
	final RecordPanel window;
}
