package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows the type of a file of a {@link FileTable}: the name of its colour mode, with it as tooltip. */
class FileTypeRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	final FileTable owner;

	FileTypeRenderer(FileTable owner) {
		this.owner = owner;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Enums show their constant name rather than toString; null shows as empty text.
		String text = value instanceof Enum ? ((Enum<?>) value).name() : value == null ? "" : value.toString();
		super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		// Null rather than "" so an empty cell shows no tooltip at all.
		setToolTipText(text.isEmpty() ? null : text);
		return this;
	}
}
