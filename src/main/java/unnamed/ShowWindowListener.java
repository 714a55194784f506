/*
 * Makes the owning panel's extended dialog visible whenever the action fires; it does not build or
 * reset the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowWindowListener implements ActionListener {
    final RecordPanel owner;

    ShowWindowListener(RecordPanel recordPanel) {
        this.owner = recordPanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.owner.extendedDialog.setVisible(true);
    }
}
