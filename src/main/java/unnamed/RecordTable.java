package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/** The table of records shown by a {@link MainWindow}: read only, one row selected at a time, sortable. */
class RecordTable extends JTable {
	private static final long serialVersionUID = 1L;

	final MainWindow owner;

	RecordTable(MainWindow owner, TableModel model) {
		super(model);
		this.owner = owner;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setAutoCreateRowSorter(true);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
