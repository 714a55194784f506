/*
 * Opens an editor for the record whose name is selected in the owning panel's combo box, passing
 * the panel along as owner.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectedCommandListener implements ActionListener {
    final RecordPanel owner;

    SelectedCommandListener(RecordPanel recordPanel) {
        this.owner = recordPanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The cast means the combo box must hold String items, and each one must be a key of
        // itemsByName.
        String string = (String)this.owner.nameCombo.getSelectedItem();
        Archive archive2 = this.owner.itemsByName.get(string).getArchive();
        Node4 node = FormUtils.toNode(archive2);
        this.owner.session.getController().openEditor(node, this.owner);
    }
}
