/*
 * Fills a record panel's right-hand combo box with the record names of the object picked in its
 * name combo, and maps each name to its record. It does nothing while the panel has no right-hand
 * combo.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/** Fills the right-hand records of a record panel with those of the object chosen by name. */
class NameSelectionListener implements ActionListener {

    final RecordPanel owner;

    NameSelectionListener(RecordPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (owner.rightColumnCombo == null) {
            return;
        }
        // Clearing comes before the lookup, so an unknown name, a node without attachment or a
        // source without records leaves both empty.
        owner.rightEntries.clear();
        owner.rightColumnCombo.removeAllItems();
        SceneNode2 node = owner.itemsByName.get((String) owner.nameCombo.getSelectedItem());
        RecordSource source = node == null || node.getAttachment() == null ? null : FormUtils.getRecordSource(node.getAttachment());
        List<Record2> records = source == null ? null : source.getRecords();
        if (records == null) {
            return;
        }
        for (Record2 record : records) {
            // A repeated record name lists twice in the combo but maps to its last record.
            owner.rightEntries.put(record.getName(), record);
            owner.rightColumnCombo.addItem(record.getName());
        }
    }
}
