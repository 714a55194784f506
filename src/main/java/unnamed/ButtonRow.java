/*
 * Holds one GridView row's button and its labels.
 */
package unnamed;

import javax.swing.JButton;

class ButtonRow {

    String[] labels;
    JButton button;
    final GridView owner;

    ButtonRow(GridView gridView)
    {
        owner = gridView;
        // There is one label per column except one, so a columnCount below 1 gives a negative size
        // and the constructor throws.
        this.labels = new String[gridView.columnCount-1];
    }
}
