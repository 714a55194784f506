package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the status code of a file of a {@link FileTable}: 0 (nothing done yet) plain, a positive
 * code (done) in green, a negative one (failed) in red.
 */
class StatusRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private static final Color DONE = new Color(0, 128, 0), FAILED = new Color(192, 0, 0);

	final FileTable owner;

	StatusRenderer(FileTable owner) {
		this.owner = owner;
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The superclass sets the text and the selection colours first.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Values that are not numbers show as status 0, in the plain colour.
		int status = value instanceof Number ? ((Number) value).intValue() : 0;
		// Selected rows keep the selection foreground the superclass chose.
		if (!isSelected)
			setForeground(status > 0 ? DONE : status < 0 ? FAILED : table.getForeground());
		return this;
	}
}
