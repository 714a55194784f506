package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Lists the records an entry is linked to, one row each. Ticking a row's box takes the row out of the
 * list (see {@link PanelToggleListener}); confirming removes the links of the rows taken out.
 */
public class EntryListPanel extends JFrame {
	private static final long serialVersionUID = 1L;

	/** The panel holding a row for each linked record. */
	final JPanel rowPanel = new JPanel(new MigLayout("", "[grow]", ""));
	final MainWindow context;
	final SceneNode2 node;
	/**
	 * Maps each row to its record. Insertion order keeps apply working in the order the rows were
	 * listed.
	 */
	private final Map<JPanel, DataRecord> rows = new LinkedHashMap<>();

	public EntryListPanel(String title, MainWindow context, SceneNode2 node) {
		super(title);
		this.context = context;
		this.node = node;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The counter gives each row its own MigLayout cell in column 0, one under another. It is
		// shared with the row listeners.
		AtomicInteger counter = new AtomicInteger();
		// The rows are built from a copy of the links as they stood when the window was made.
		for (DataRecord link : new ArrayList<>(node.getLinks())) {
			JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JCheckBox box = new JCheckBox();
			row.add(box);
			// Records that are scene nodes show their name; any other record shows its string
			// form.
			row.add(new JLabel(link instanceof SceneNode2 ? ((SceneNode2) link).getName() : String.valueOf(link)));
			rowPanel.add(row, "cell 0 " + counter.getAndIncrement());
			box.addActionListener(new PanelToggleListener(this, row, counter));
			rows.put(row, link);
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> apply());
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		add(new JScrollPane(rowPanel), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/** Removes the links whose rows were taken out of the list, then closes the window. */
	void apply() {
		boolean changed = false;
		for (Map.Entry<JPanel, DataRecord> row : rows.entrySet())
			if (row.getKey().getParent() != rowPanel) {
				node.removeLink(row.getValue());
				changed = true;
			}
		if (changed) {
			node.setModified(true);
			// The owner is notified only when it is a booking; the view is refreshed whenever a
			// link was removed.
			if (node.getOwner() instanceof Booking)
				((Booking) node.getOwner()).fireChanged();
			context.refreshView();
		}
		dispose();
	}
}
