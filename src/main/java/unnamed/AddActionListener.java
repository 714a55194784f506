package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Adds the name typed in a record panel to its choice of names and selects it. */
class AddActionListener implements ActionListener {

    final RecordPanel owner;

    AddActionListener(RecordPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Trimmed, so spaces around a name don't make a second entry.
        String name = owner.nameField.getText().trim();
        // Blank text adds nothing.
        if (name.isEmpty()) {
            return;
        }
        // An equal name already in the list is selected instead of added, so the names stay
        // unique.
        for (int i = 0; i < owner.nameCombo.getItemCount(); i++) {
            if (name.equals(owner.nameCombo.getItemAt(i))) {
                owner.nameCombo.setSelectedIndex(i);
                return;
            }
        }
        owner.nameCombo.addItem(name);
        owner.nameCombo.setSelectedItem(name);
    }
}
