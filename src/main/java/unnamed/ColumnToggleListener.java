package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/** Shows or hides a column of the export table as its check box is ticked. */
class ColumnToggleListener implements ActionListener {
    final ColumnExportFrame frame;
    private final int column;

    ColumnToggleListener(ColumnExportFrame frame, int column) {
        this.frame = frame;
        this.column = column;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A source that isn't a button counts as unticked, which hides the column.
        boolean selected = e.getSource() instanceof AbstractButton && ((AbstractButton) e.getSource()).isSelected();
        frame.refreshColumn(column, selected);
    }
}
