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
        Archive archive2 = this.owner.currentItem.getArchive();
        Node4 node = FormUtils.toNode(archive2);
        this.owner.application.getWindowManager().open(node, this.owner);
    }
}
