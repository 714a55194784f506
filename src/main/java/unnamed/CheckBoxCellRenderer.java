/*
 * Draws table cells as a centered check box. One JCheckBox is reused for every cell and restyled
 * on each call from the selection state, the cell's editability and the cell value.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class CheckBoxCellRenderer implements TableCellRenderer
{
	private final JCheckBox checkBox;

	public CheckBoxCellRenderer()
	{
		checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Color bg = isSelected ? table.getSelectionBackground() : table.getBackground();
		checkBox.setBackground(bg);
		checkBox.setEnabled(table.isCellEditable(row, column));
		// A null value shows unchecked; a non-null value is cast to boolean, so a value that is
		// not a Boolean throws ClassCastException.
		checkBox.setSelected(value != null && (boolean)value);
		return checkBox;
	}
}
