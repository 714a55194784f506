/*
 * Wraps a JTable whose FileTableModel is created with this table as its owner, and installs
 * renderers for the file-type and status columns. Rows are PageSource entries: updateRecord
 * appends one and stores its row index on it. The lookup methods scan the model row by row and
 * compare a column's text case-insensitively. Changes made elsewhere reach the view through the
 * fire methods.
 */
package unnamed;

import java.util.List;

import javax.swing.JTable;

public class FileTable {

	private JTable table;

	private FileTableModel model;

	public JTable getTable() {
		return table;
	}

	public void setTable(JTable table) {
		this.table = table;
	}

	public FileTableModel getModel() {
		return model;
	}

	public void setModel(FileTableModel model) {
		this.model = model;
	}

	public FileTable() {
		super();
		setTable(new JTable(new FileTableModel(this)));
		setModel((FileTableModel) getTable().getModel());
		getTable().getColumnModel().getColumn(Column.FILETYPE.getIndex()).setCellRenderer(new FileTypeRenderer(this));
		StatusRenderer statusRenderer = new StatusRenderer(this);
		getTable().getColumnModel().getColumn(Column.STATUS.getIndex()).setCellRenderer(statusRenderer);
	}

	public void hideColumn(int column) {
		// Setting the maximum width to zero as well keeps the user from dragging the column back
		// open.
		getTable().getColumnModel().getColumn(column).setPreferredWidth(0);
		getTable().getColumnModel().getColumn(column).setMinWidth(0);
		getTable().getColumnModel().getColumn(column).setMaxWidth(0);
	}

	public void reload() {
		getModel().refresh();
	}

	public void fireRowsUpdated(int index0, int index1) {
		getModel().fireTableRowsUpdated(index0, index1);
	}

	public void fireRowUpdated(int rowIndex) {
		getModel().fireTableRowsUpdated(rowIndex, rowIndex);
	}

	public void updateRecord(PageSource pageSource) {
		int rowIndex = ((FileTableModel) getTable().getModel()).addRow(pageSource);
		pageSource.setRowIndex(rowIndex);
	}

	/**
	 * Returns the first row whose cell in the given column matches name, ignoring case, or -1 if
	 * none does. The row holding scanModel itself is skipped by identity, so an entry can check
	 * whether another row already uses its name.
	 */
	public int indexOfRecord(String name, int column, PageSource scanModel) {
		int[] flags = PageSource.flags();
		int value = -1;
		// a null flags array skips the bounds check before the first row
		boolean checkBounds = flags != null;
		for (int i = 0;;) {
			if (checkBounds) {
				if (i >= getModel().getRowCount()) {
					break;
				}
				checkBounds = false;
				continue;
			}
			if ((scanModel == null || (scanModel != getModel().getEntry(i)))
					&& getModel().getValueAt(i, column).toString().equalsIgnoreCase(name)) {
				value = i;
				break;
			}
			i++;
			checkBounds = true;
		}
		return value;
	}

	/**
	 * Runs the same scan as indexOfRecord, but returns the matching entry or null.
	 */
	public PageSource findRecord(String fileName, int column, PageSource scanModel) {
		int[] flags = PageSource.flags();
		// a null flags array skips the bounds check before the first row
		boolean checkBounds = flags != null;
		for (int i = 0;;) {
			if (checkBounds) {
				if (i >= getModel().getRowCount()) {
					return null;
				}
				checkBounds = false;
				continue;
			}
			if ((scanModel == null || (scanModel != getModel().getEntry(i)))
					&& getModel().getValueAt(i, column).toString().equalsIgnoreCase(fileName)) {
				return getModel().getEntry(i);
			}
			i++;
			checkBounds = true;
		}
	}

	public PageSource getRecord(int row) {
		// Only the upper bound is checked; a row at or past the count yields null.
		if (row < getRowCount2()) {
			return getModel().getEntry(row);
		}
		return null;
	}

	public int getRowCount2() {
		return getModel().getRowCount();
	}

	public void removeAllRows() {
		int count = getModel().getRowCount();
		int[] flags = PageSource.flags();
		// Removes from the last row down, so removing a row never shifts the indices still to be
		// visited.
		int i = count - 1;
		// a null flags array skips the bounds check before the last row
		boolean checkBounds = flags != null;
		for (;;) {
			if (checkBounds) {
				if (i < 0) {
					return;
				}
				checkBounds = false;
				continue;
			}
			getModel().removeRow(i);
			i--;
			checkBounds = true;
		}
	}

	public int countMatching(List<ColorMode> fileTypes) {
		if (getModel() == null) {
			return 0;
		}
		// Counting is by membership in the list, so a duplicate in fileTypes does not count an
		// entry twice.
		return (int) getModel().getEntries().stream().filter(t -> fileTypes.contains(t.getColorMode())).count();
	}

	public static final Column[] COLUMNS = Column.values();
}
