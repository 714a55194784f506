/*
 * Action listener tied to a RecordPanel whose handler does nothing when the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpActionListener implements ActionListener {
	final RecordPanel owner;

	NoOpActionListener(RecordPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
	}
}
