package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

/** The panel of a record panel's extended controls; enabling or disabling it does the same to all its controls. */
class ExtendedPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    final RecordPanel owner;

    ExtendedPanel(RecordPanel owner) {
        this.owner = owner;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only direct children are set; controls nested deeper follow only if their own container
        // passes it on.
        for (Component child : getComponents()) {
            child.setEnabled(enabled);
        }
    }
}
