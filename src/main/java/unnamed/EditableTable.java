package unnamed;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * The table of the points of a {@link PointEditorFrame}: one row selected at a time; an edit keeps
 * what was typed when the table loses the focus, and starts with the old text selected.
 */
class EditableTable extends JTable {
	private static final long serialVersionUID = 1L;

	final PointEditorFrame owner;

	EditableTable(PointEditorFrame owner, TableModel model) {
		super(model);
		this.owner = owner;
		// Only one row can be selected at a time.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// JTable reads this client property: when focus leaves the table, editing stops and the
		// typed value is kept.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// A keystroke on a cell moves the focus into the editor, so the typing lands there.
		setSurrendersFocusOnKeystroke(true);
	}

	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		boolean editing = super.editCellAt(row, column, e);
		Component editor = getEditorComponent();
		// The old text is selected so that typing replaces it. This happens only when editing
		// started and the editor is a text component.
		if (editing && editor instanceof JTextComponent)
			((JTextComponent) editor).selectAll();
		return editing;
	}
}
