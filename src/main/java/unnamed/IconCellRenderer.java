/*
 * Table cell renderer that uses the cell value's toString as a key into a ConfigStore and shows
 * the returned ImageIcon in a new opaque JLabel. The label takes the table's selection background
 * when the cell is selected. A null value, or any exception raised while the icon is fetched,
 * falls back to the default text rendering, and the exception is logged.
 */
package unnamed;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class IconCellRenderer extends DefaultTableCellRenderer {
	private ConfigStore iconSource;
	private static final String logPrefix;

	static {
		// decodes the log prefix, at least one character is always processed
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0)
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 18;
				break;
			case 1:
				mask = 40;
				break;
			case 2:
				mask = 101;
				break;
			case 3:
				mask = 6;
				break;
			case 4:
				mask = 46;
				break;
			case 5:
				mask = 40;
				break;
			default:
				mask = 57;
				break;
			}
			chars[index] = (char) (chars[index] ^ (125 ^ mask));
			index++;
		} while (index < chars.length);
		logPrefix = new String(chars).intern();
	}

	/**
	 * The store is kept for every later render call and is queried afresh for each cell.
	 */
	public IconCellRenderer(ConfigStore iconSource) {
		this.iconSource = iconSource;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		try {
			String iconName = null;
			if (value != null) {
				iconName = value.toString();
			}

			if (iconName != null) {
				// A new label is built on every call instead of reusing this renderer component.
				JLabel cell = new JLabel(new ImageIcon());
				cell.setOpaque(true);
				// A null background lets Swing inherit the background from the component's parent.
				cell.setBackground(null);
				// The cast throws ClassCastException when the store returns something other than
				// an ImageIcon. The catch below then logs it and uses the default rendering.
				ImageIcon icon = (ImageIcon)this.iconSource.get(iconName);
				cell.setIcon(icon);
				if (isSelected) {
					cell.setBackground(table.getSelectionBackground());
				}

				return cell;
			}
		} catch (Exception e) {
			Log.LOGGER.error(new StringBuilder(logPrefix).append(e.toString()).toString());
		}

		// Reached for null values and after a logged exception. The default renderer then shows
		// the value's text.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		return this;
	}
}
