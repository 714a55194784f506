package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/** The files of the media window's last export, by tag, with a link that opens the export folder. */
class ItemListFrame {
	final JDialog frame;
	private final Document4 controller;
	private final JLabel link = new JLabel();
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Tag", "File" }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	ItemListFrame(JFrame owner, Document4 controller) {
		this.controller = controller;
		frame = new JDialog(owner);
		link.setForeground(Color.BLUE);
		link.addMouseListener(new LinkCursorListener(this, controller));
		frame.getContentPane().add(link, BorderLayout.NORTH);
		frame.getContentPane().add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		frame.setSize(600, 400);
		frame.setLocationRelativeTo(owner);
	}

	/** Shows the list of the last export and makes it the controller's list. */
	void open() {
		// The list is handed to the controller before the first fill.
		controller.setItemList(this);
		update(controller.getItems(), controller.getGroups(), controller.getCounts());
		// The frame is shown on the event thread after the queued update.
		SwingUtilities.invokeLater(() -> frame.setVisible(true));
	}

	/** Shows the files: the first counts[0] belong to the first group, and so on. */
	void update(List<String> items, List<String> groups, List<Integer> counts) {
		// Runs on the event thread, so update may be called from any thread.
		SwingUtilities.invokeLater(() -> {
			model.setRowCount(0);
			int next = 0;
			// Example: groups [a, b], counts [2, 1], files [x, y, z] give rows a-x, a-y, b-z.
			// Files past the counts get no row, but the title still counts them.
			for (int g = 0; g < groups.size() && g < counts.size(); g++)
				for (int i = 0; i < counts.get(g) && next < items.size(); i++)
					model.addRow(new Object[] { groups.get(g), items.get(next++) });
			// With no path, the link is empty.
			link.setText(controller.getPath() != null ? controller.getPath().toString() : "");
			frame.setTitle(items.size() + " files");
		});
	}
}
