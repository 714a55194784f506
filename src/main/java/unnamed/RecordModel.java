/*
 * Backs a Swing table with a list of named points, one Record2 per row: column 0 is the name and
 * columns 1 to 3 are the point's coordinates. addRecord appends a record and reports the new last
 * row. getRecords hands out the model's own list, so changes made through that list or to the
 * points show only after refresh.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The table of named points (records): name and x, y, z of each. */
public class RecordModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "Name", "X", "Y", "Z" };

	private final List<Record2> records = new ArrayList<>();
	/** The selected row, -1 for none. */
	public int selectedRow = -1;

	public List<Record2> getRecords() {
		return records;
	}

	public Record2 getRecord(int row) {
		// A row outside the list gives null instead of throwing.
		return row >= 0 && row < records.size() ? records.get(row) : null;
	}

	public void addRecord(Record2 record) {
		records.add(record);
		fireTableRowsInserted(records.size() - 1, records.size() - 1);
	}

	/** Shows the records again. */
	public void refresh() {
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return records.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? String.class : Float.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		Record2 record = records.get(row);
		if (column == 0)
			return record.getName();
		switch (column) {
		case 1:
			return record.getPoint().x;
		case 2:
			return record.getPoint().y;
		// Column 0 has already returned, so every column past 2 reads z.
		default:
			return record.getPoint().z;
		}
	}
}
