/*
 * Modal dialog that shows a track's name in an editable field and its row count. OK renames the
 * item and refreshes the document, if one is given, then closes; Cancel only closes.
 */
package unnamed;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/** Shows the properties of a track ({@link DataItem}) of a document: its name, which can be changed, and its rows. */
public class PropertiesDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public PropertiesDialog(Document3 document, DataItem item) {
		setTitle(item.getName());
		setModal(true);
		JTextField nameField = new JTextField(item.getName(), 24);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			String name = nameField.getText().trim();
			// Trimmed text that is empty or equals the current name leaves the item untouched, so
			// the document is not refreshed.
			if (!name.isEmpty() && !name.equals(item.getName())) {
				item.setName(name);
				if (document != null)
					document.refresh();
			}
			dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		getContentPane().setLayout(new MigLayout("", "[][grow]", "[][][]"));
		getContentPane().add(new JLabel("Name"));
		getContentPane().add(nameField, "growx, wrap");
		getContentPane().add(new JLabel("Rows"));
		getContentPane().add(new JLabel(String.valueOf(item.getProperties().size())), "wrap");
		// Spans both columns and splits the cell, so OK and Cancel sit together at the right.
		getContentPane().add(ok, "span 2, split 2, right");
		getContentPane().add(cancel);
		// Pressing Enter in the name field acts as OK.
		getRootPane().setDefaultButton(ok);
		setLocationRelativeTo(null);
	}
}
