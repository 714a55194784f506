package unnamed;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/** Edits a quantity ({@link FileCell}) of a table as a number; the edited value keeps the unit of the old one. */
public class CellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	private FileCell<?> edited;

	public CellEditor() {
		super(new JTextField());
		// Editing starts on a double click only.
		setClickCountToStart(2);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		edited = FileCell.from(value);
		// Only the number is shown for editing. With no value the field starts empty.
		return super.getTableCellEditorComponent(table, edited == null ? "" : String.valueOf(edited.getValue()),
				isSelected, row, column);
	}

	/** Refuses to stop while the text is no number. */
	@Override
	public boolean stopCellEditing() {
		// Returning false keeps the editor open on the text.
		if (FileCell.from(super.getCellEditorValue()) == null)
			return false;
		return super.stopCellEditing();
	}

	@Override
	public Object getCellEditorValue() {
		FileCell<?> typed = FileCell.from(super.getCellEditorValue());
		// Text that gives no quantity leaves the old value as it was.
		if (typed == null)
			return edited;
		// The number comes from the text and the unit from the value being edited. With no old
		// value the unit is null.
		return new FileCell<>(edited == null ? null : edited.getUnit(), typed.getValue());
	}
}
