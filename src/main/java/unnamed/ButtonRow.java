package unnamed;

import javax.swing.JButton;

class ButtonRow {

    String[] labels;
    JButton button;
    final GridView owner;

    ButtonRow(GridView km)
    {
        owner = km;
        this.labels = new String[km.columnCount-1];
    }
}
