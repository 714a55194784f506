package unnamed;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Makes the row picked in a vertex table the selected vertex of the object the table shows: the
 * given object, or else the one the editor is bound to.
 */
class SelectionHandler2 implements ListSelectionListener {

	private final ComponentBinding<?> editor;
	private final SceneObject object;
	private final String action;
	private final JTable table;

	SelectionHandler2(ComponentBinding<?> editor, SceneObject object, String action, JTable table) {
		this.editor = editor;
		this.object = object;
		this.action = action;
		this.table = table;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skips the intermediate events of a drag, and any event while the editor reports busy.
		if (e.getValueIsAdjusting() || editor.isBusy())
			return;
		int row = table.getSelectedRow();
		SceneObject target = object;
		if (target == null && editor.getValueAccessor() instanceof SceneObject)
			target = (SceneObject) editor.getValueAccessor();
		// Ignores a missing row (-1) and the row that is already selected, which avoids a repeated
		// set and log line.
		if (target == null || row < 0 || row == target.getSelectedIndex())
			return;
		// The action text comes directly before the row number in the log.
		Log.LOGGER.debug(action + row);
		target.setSelectedIndex(row);
	}
}
