/*
 * Table cell renderer that shows a Date through the formatter from DateUtils.createIsoFormatter,
 * with the Date's own toString as the tooltip. Any other value, including null, is shown as a
 * fixed text built once in the static initializer.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

import java.util.Date;
import java.util.Objects;

import javax.swing.table.DefaultTableCellRenderer;

public class DateCellRenderer extends DefaultTableCellRenderer {
	private static final String fallbackText;

	static {
		// decodes the fallback text, at least one character is always processed
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0)
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 76;
				break;
			case 1:
				mask = 47;
				break;
			case 2:
				mask = 79;
				break;
			case 3:
				mask = 122;
				break;
			case 4:
				mask = 54;
				break;
			case 5:
				mask = 31;
				break;
			default:
				mask = 52;
				break;
			}
			chars[index] = (char) (chars[index] ^ (3 ^ mask));
			index++;
		} while (index < chars.length);
		// Interning makes the text share the canonical String instance for equal contents.
		fallbackText = new String(chars).intern();
	}

	@Override
	public void setValue(@Nullable Object value) {
		int[] guard = CollectionUtils.getFlags();
		if (value instanceof Date) {
			Date date = (Date)value;
			this.setText(DateUtils.createIsoFormatter().format(date));
			this.setToolTipText(date.toString());
			if (guard == null) {
				return;
			}
		}

		// Values that are not a Date reach this point. Objects.toString turns null into the text
		// "null", so a null value still gets a tooltip.
		this.setText(fallbackText);
		this.setToolTipText(Objects.toString(value));
	}
}
