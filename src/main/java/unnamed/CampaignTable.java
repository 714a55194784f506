package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

/** The table of a campaign list editor: one row per campaign; a cell's text is also its tooltip, for narrow columns. */
public class CampaignTable extends JTable {

    private static final long serialVersionUID = 1L;

    final CampaignListEditor owner;

    public CampaignTable(CampaignListEditor owner) {
        this.owner = owner;
        // The table also covers the empty area below its rows.
        setFillsViewportHeight(true);
        getTableHeader().setReorderingAllowed(false);
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        int row = rowAtPoint(event.getPoint());
        int column = columnAtPoint(event.getPoint());
        // Over that empty area, or off any cell, no tooltip is shown.
        if (row < 0 || column < 0) {
            return null;
        }
        Object value = getValueAt(row, column);
        return value == null ? null : value.toString();
    }
}
