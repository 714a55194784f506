package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.DateFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Edits a booking: its name in a field above a read-only table of the records it holds (name, start
 * and end). The name is kept when the window is confirmed.
 */
public class EditDialog extends JFrame {
	private static final long serialVersionUID = 1L;

	/** Guard table of the obfuscated lookups; null unless set. */
	private static int[] flags;

	final MainWindow context;
	final Booking booking;
	final JTextField nameField;
	final JTable table;

	public EditDialog(String title, MainWindow context, Booking booking) {
		super(title);
		this.context = context;
		this.booking = booking;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		nameField = new JTextField(booking.getName(), 30);
		List<DataRecord> records = booking.getRecords();
		// Short date and time, in the default locale.
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		// One row per record, in the booking's order: name, start and end.
		Object[][] rows = new Object[records.size()][];
		for (int i = 0; i < rows.length; i++) {
			DataRecord r = records.get(i);
			// Scene nodes show their own name; other records show their toString.
			rows[i] = new Object[] { r instanceof SceneNode2 ? ((SceneNode2) r).getName() : r.toString(),
					format.format(r.getStart().getTime()), format.format(r.getEnd().getTime()) };
		}
		// The table is read-only; only the name field can be edited.
		table = new JTable(new ReadOnlyTreeModel(this, rows, new Object[] { "Name", "Start", "End" }));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> apply());
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		add(nameField, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/** Renames the booking (unless it was locked meanwhile) and closes the window. */
	void apply() {
		// A blank name or a locked booking leaves the booking as it is. The window closes either
		// way.
		if (!booking.isLocked() && !nameField.getText().trim().isEmpty()) {
			// The name is stored trimmed, e.g. "  Hall A " becomes "Hall A".
			booking.setName(nameField.getText().trim());
			// Listeners hear of the change before the main window redraws.
			booking.fireChanged();
			context.refreshView();
		}
		dispose();
	}

	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] values) {
		flags = values;
	}
}
