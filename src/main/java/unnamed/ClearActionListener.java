package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Clears the name typed in a record panel and its selection. */
class ClearActionListener implements ActionListener {

    final RecordPanel owner;

    ClearActionListener(RecordPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Both the typed text and the combo choice are cleared.
        owner.nameField.setText("");
        // -1 leaves the combo with no selection.
        owner.nameCombo.setSelectedIndex(-1);
    }
}
