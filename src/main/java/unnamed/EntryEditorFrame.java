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
import javax.swing.table.DefaultTableModel;

/**
 * Edits the names of the entries of a booking in a table (name, start, end); the window shows itself
 * and, while it has the focus, is the focus target of the main window's document.
 */
public class EntryEditorFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	final Project2 project;
	final Booking booking;
	final DefaultTableModel tableModel;
	private final List<SceneNode2> nodes;

	public EntryEditorFrame(Project2 project, Booking booking) {
		super(booking.getName());
		this.project = project;
		this.booking = booking;
		this.nodes = booking.getNodes();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		tableModel = new DefaultTableModel(new Object[] { "Name", "Start", "End" }, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				// Only the name column can be edited; start and end are for display.
				return column == 0;
			}
		};
		// Row i is built from node i; apply relies on that order to match names to nodes.
		for (SceneNode2 node : nodes)
			tableModel.addRow(new Object[] { node.getName(), format.format(node.getStart().getTime()),
					format.format(node.getEnd().getTime()) });
		JTable table = new JTable(tableModel);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			// Ends an edit still in progress, so a name typed but not yet confirmed is included.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			apply();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		MainWindow window = MainWindow.getInstance();
		// Without a main window or session, no focus listener is added.
		if (window != null && window.getSession() != null)
			addWindowFocusListener(new TabFocusListener(this, window.getSession()));
		pack();
		setVisible(true);
	}

	/** Takes the names from the table into the entries; the booking and project are then modified. */
	void apply() {
		boolean changed = false;
		for (int i = 0; i < nodes.size(); i++) {
			// Names are trimmed. A blank name leaves the node's name as it was instead of clearing
			// it.
			String name = String.valueOf(tableModel.getValueAt(i, 0)).trim();
			if (!name.isEmpty() && !name.equals(nodes.get(i).getName())) {
				nodes.get(i).setName(name);
				changed = true;
			}
		}
		// The booking is notified and the project marked modified only when at least one name
		// actually changed.
		if (changed) {
			booking.fireChanged();
			if (project != null)
				project.setModified(true);
		}
		dispose();
	}
}
