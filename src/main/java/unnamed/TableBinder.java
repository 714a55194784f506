/*
 * Listens to the model of an outline table and carries renames made in the name column over to the
 * station's outlines. tableChanged matches each changed row to the outline at the same position,
 * which nameAt looks up. renameAt then rebuilds the outlines from that position onward, so the
 * renamed entry keeps its place.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Writes edits made in an outline table back to the station: renaming an outline in the name column
 * renames it in the station's outlines.
 */
class TableBinder implements TableModelListener {
    /** Column holding the outline names. */
    static final int NAME_COLUMN = 1;

    private final JTable table;
    private final Station station;

    TableBinder(final JTable table, final Station station) {
        this.table = table;
        this.station = station;
        table.getModel().addTableModelListener(this);
    }

    @Override
    public void tableChanged(final TableModelEvent e) {
        // Whole-row and whole-table updates report TableModelEvent.ALL_COLUMNS (-1) as their
        // column, so they never match NAME_COLUMN and are ignored here.
        if (e.getType() != TableModelEvent.UPDATE || e.getColumn() != NAME_COLUMN || station == null) return;
        ObjectProperties outlines = station.getOutlines();
        // Capping at the table's row count also bounds ranges that reach past the last row.
        for (int row = e.getFirstRow(); row <= e.getLastRow() && row < table.getRowCount(); row++) {
            // rows follow the order of the outlines, see FormPanels.fillTableFromMap
            String oldName = nameAt(outlines, row);
            Object newName = table.getModel().getValueAt(row, NAME_COLUMN);
            if (oldName == null || newName == null || oldName.equals(newName.toString())) continue;
            renameAt(outlines, row, newName.toString());
        }
    }

    private static void renameAt(final ObjectProperties outlines, final int row, final String newName) {
        List<String> names = new ArrayList<>();
        for (var entry : outlines.entries()) names.add(entry.getKey());
        List<Object> values = new ArrayList<>();
        // Removes every entry from the row on and then puts them back in the same order, with the
        // new name in place of the old one. For names [a, b, c] with row 1 renamed to x, this
        // removes b and c, then puts x and then c.
        for (int i = row; i < names.size(); i++) values.add(outlines.remove(names.get(i)));
        for (int i = row; i < names.size(); i++) {
            outlines.put(i == row ? newName : names.get(i), values.get(i - row));
        }
    }

    /**
     * Returns the key at position row in the iteration order of entries, or null when row is past
     * the last entry.
     */
    private static String nameAt(final ObjectProperties outlines, final int row) {
        int index = 0;
        for (var entry : outlines.entries()) {
            if (index++ == row) return entry.getKey();
        }
        return null;
    }
}
