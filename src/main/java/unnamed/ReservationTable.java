package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/** The table of the reservations of a {@link ReservationFrame}: one row selected at a time, sortable, not edited in place. */
class ReservationTable extends JTable {
	private static final long serialVersionUID = 1L;

	final ReservationFrame owner;

	ReservationTable(ReservationFrame owner, TableModel model) {
		super(model);
		this.owner = owner;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Sorting reorders the view only. A view row index must go through convertRowIndexToModel
		// before it is used on the model.
		setAutoCreateRowSorter(true);
		setFillsViewportHeight(true);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// No cell is edited in place, whatever the model allows.
		return false;
	}
}
