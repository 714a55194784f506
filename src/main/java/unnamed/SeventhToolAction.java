/*
 * Prefills an input dialog with the summary panel's current date, then parses the edited text back
 * with the same pattern and hands it to the panel; unparsable text only brings up a warning
 * holding the parser's message.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;

/** Asks for a date (year-month-day) and shows it in the summary panel. */
class SeventhToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	SeventhToolAction(MainWindow owner, String name, Window window) {
		super(owner, name, window);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ViewState panel = owner.getSummaryPanel();
		if (panel == null)
			return;
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
		String text = javax.swing.JOptionPane.showInputDialog(window, getValue(NAME), format.format(panel.getCurrentDate().getTime()));
		// Null means the dialog was cancelled, so the panel keeps its date.
		if (text == null)
			return;
		try {
			// The parse is lenient and reads only from the start, so an out-of-range month or day
			// rolls over and trailing text is ignored.
			panel.setDate(format.parse(text.trim()));
			panel.repaint();
		} catch (java.text.ParseException ex) {
			javax.swing.JOptionPane.showMessageDialog(window, ex.getMessage(), String.valueOf(getValue(NAME)), javax.swing.JOptionPane.WARNING_MESSAGE);
		}
	}
}
