package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/** The table of records shown by a {@link MainWindow}: only its tick boxes editable, one row selected at a time, sortable. */
class RecordTable extends JTable {
	private static final long serialVersionUID = 1L;

	final MainWindow owner;

	RecordTable(MainWindow owner, TableModel model) {
		super(model);
		this.owner = owner;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setAutoCreateRowSorter(true);
	}

	/** The class of the column's values (of its first row), so that ticks show as tick boxes. */
	@Override
	public Class<?> getColumnClass(int column) {
		// The class comes from row 0 of the view; an empty table or a null there gives Object.
		Object value = getRowCount() > 0 ? getValueAt(0, column) : null;
		return value != null ? value.getClass() : Object.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Editable only where row 0 holds a Boolean, so only tick boxes can be changed.
		return getColumnClass(column) == Boolean.class;
	}
}
