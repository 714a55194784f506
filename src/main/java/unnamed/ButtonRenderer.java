/*
 * Renders each table cell as the button its owner panel keeps for the cell's column, or as an
 * ordinary text cell when that column has no button.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** Shows, in a column of a {@link TaskTablePanel}, the button the panel keeps for that column. */
class ButtonRenderer implements TableCellRenderer {

	final TaskTablePanel owner;
	private final DefaultTableCellRenderer fallback = new DefaultTableCellRenderer();

	ButtonRenderer(TaskTablePanel owner) {
		this.owner = owner;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The lookup uses the model column index, since the view index changes when columns are
		// moved.
		Object button = owner.buttonsByColumn.get(table.convertColumnIndexToModel(column));
		if (button instanceof JButton)
			return (JButton) button;
		// A missing or non-button entry fails the instanceof test and gets the default rendering
		// of the cell value.
		return fallback.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
