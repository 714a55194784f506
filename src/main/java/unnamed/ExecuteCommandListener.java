/*
 * Opens an editor for the archive held by the owning panel's guest. The archive is turned into a
 * node, and the node is passed to the session's controller together with the panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExecuteCommandListener implements ActionListener {
    final RecordPanel owner;

    ExecuteCommandListener(RecordPanel recordPanel) {
        this.owner = recordPanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Archive archive2 = this.owner.guest.getArchive();
        Node4 node = FormUtils.toNode(archive2);
        this.owner.session.getController().openEditor(node, this.owner);
    }
}
