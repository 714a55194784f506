package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Runs the record panel: opens the dialog with everything shown. */
class RunActionListener implements ActionListener {

    final RecordPanel owner;

    RunActionListener(RecordPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // All six flags are true, so the dialog opens with everything shown.
        owner.openDialog(true, true, true, true, true, true);
    }
}
