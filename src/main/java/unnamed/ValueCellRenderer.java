/*
 * Renders table cells with the default label rendering. When a row source is configured, the
 * component is cast to JLabel before it is returned; DefaultTableCellRenderer returns itself,
 * which is a JLabel.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class ValueCellRenderer extends DefaultTableCellRenderer {

	private ConfigStore rowSource = null;
	
    public ValueCellRenderer(ConfigStore rowSource) {
		super();
		this.rowSource = rowSource;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Without a row source, the default component is returned unchanged.
		if (rowSource == null) {
			return c;
		}
		JLabel label = (JLabel)c;
		
		Object object = table.getModel().getValueAt(row, 0);
		if (object instanceof BackgroundTask) {
			BackgroundTask task = (BackgroundTask)object;
		}
		
		return label;
	}

}
