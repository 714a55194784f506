/*
 * Handles the apply button of a RecordPanel by linking the panel's store to the node named in its
 * combo, then hiding the panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyActionListener implements ActionListener {
ApplyActionListener(RecordPanel window){
	this.window = window;
}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		String selectedName = (String) window.nameCombo.getSelectedItem();
		SceneNode2 selectedItem = window.itemsByName.get(selectedName);
		
		// A name with no entry in itemsByName gives null, so the panel closes without linking
		// anything.
		if(selectedItem != null){
			window.store.setNode(selectedItem);
			selectedItem.getStores().add(window.store);
		}
		
		window.setVisible(false);
	}
	
	final RecordPanel window;
}
