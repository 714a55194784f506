package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** Shows the manual options of a record panel while its automatic mode is off, and hides them while it is on. */
class OptionCheckListener implements ActionListener {

    final RecordPanel owner;
    final JPanel optionsPanel;

    OptionCheckListener(RecordPanel owner, JPanel optionsPanel) {
        this.owner = owner;
        this.optionsPanel = optionsPanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The source has to be a JCheckBox, otherwise the cast throws.
        JCheckBox source = (JCheckBox) actionEvent.getSource();
        // Removing first and adding only when unchecked keeps the panel in topPanel at most once;
        // removing it when absent does nothing. It is re-added at the end.
        owner.topPanel.remove(optionsPanel);
        if (!source.isSelected()) {
            owner.topPanel.add(optionsPanel);
        }
        // A relayout is needed after add or remove for the change to show.
        owner.validate();
        owner.repaint(50L);
    }
}
