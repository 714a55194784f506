/*
 * Pairs a RecordModel with a JXTable built on it and installs a custom editor for FileCell values.
 * Most methods forward to the model and return quietly, or return null, when it is missing.
 */
package unnamed;

import java.util.List;

import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;

public class RecordTablePanel {
	private RecordModel model = new RecordModel();
	private final JXTable table = new JXTable(model);

	public RecordModel getModel() {
		return model;
	}

	public JXTable getTable() {
		return table;
	}

	public RecordTablePanel() {
		this.table.setDefaultEditor(FileCell.class, new CellEditor());
	}

	public RecordModel getRecordModel() {
		return getModel();
	}

	public List<Record2> getRecords() {
		return getModel().getRecords();
	}

	public void hideColumn(int column) {
		if (getModel() == null) {
			return;
		}
		TableColumnModel cm = getTable().getColumnModel();
		cm.getColumn(column).setPreferredWidth(0);
		cm.getColumn(column).setMinWidth(0);
		cm.getColumn(column).setMaxWidth(0);
	}

	public void reload() {
		RecordModel model = getModel();
		if (model != null) {
			model.refresh();
		}
	}

	public void addRecord(Record2 record) {
		RecordModel model = getModel();
		if (model != null) {
			model.addRecord(record);
		}
	}

	public void setSelectedRow(int row) {
		// Stored on the model, not in the table's selection model, so this value and the row
		// highlighted in the view are kept separately.
		this.model.selectedRow = row;
	}

	public int getSelectedRow() {
		return this.model.selectedRow;
	}

	public Record2 getRecord(int row) {
		RecordModel model = getModel();
		return model != null ? model.getRecord(row) : null;
	}
}
