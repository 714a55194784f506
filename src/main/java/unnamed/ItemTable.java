package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/** The table of the items of a {@link PlacementFrame}: one row selected at a time, sortable by column. */
class ItemTable extends JTable {
	private static final long serialVersionUID = 1L;

	final PlacementFrame owner;

	ItemTable(PlacementFrame owner, TableModel model) {
		super(model);
		this.owner = owner;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Sorting reorders the view's rows; convert view indices with convertRowIndexToModel
		// before reading the model.
		setAutoCreateRowSorter(true);
		setFillsViewportHeight(true);
	}
}
