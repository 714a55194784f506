/*
 * Builds a window of label pairs for a scene node: an editable name field and its start, end,
 * attachment and target as fixed text. OK runs apply, which renames the node and refreshes the
 * main window; Cancel and the close box only dispose it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.DateFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows the details of an entry of a booking (its name, period, what it shows and where) and lets
 * its name be changed.
 */
public class DetailDialog extends JFrame {
	private static final long serialVersionUID = 1L;

	final MainWindow context;
	final SceneNode2 node;
	final JTextField nameField;

	public DetailDialog(String title, MainWindow context, SceneNode2 node) {
		super(title);
		this.context = context;
		this.node = node;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Short date and time in the default locale; the labels are filled once, so they do not
		// follow later changes to the node.
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		nameField = new JTextField(node.getName(), 30);
		// Zero rows and two columns let the grid add a row for each label pair.
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Name"));
		fields.add(nameField);
		fields.add(new JLabel("Start"));
		fields.add(new JLabel(format.format(node.getStart().getTime())));
		fields.add(new JLabel("End"));
		fields.add(new JLabel(format.format(node.getEnd().getTime())));
		fields.add(new JLabel("Shows"));
		fields.add(new JLabel(String.valueOf(node.getAttachment())));
		fields.add(new JLabel("Target"));
		fields.add(new JLabel(String.valueOf(node.getTarget())));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> apply());
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		add(fields, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/** Renames the entry and tells its booking; then closes the window. */
	void apply() {
		String name = nameField.getText().trim();
		// A blank or unchanged name changes nothing and fires nothing; the window still closes.
		if (!name.isEmpty() && !name.equals(node.getName())) {
			node.setName(name);
			node.setModified(true);
			// Only an owner that is a Booking is told of the rename.
			if (node.getOwner() instanceof Booking)
				((Booking) node.getOwner()).fireChanged();
			context.refreshView();
		}
		dispose();
	}
}
