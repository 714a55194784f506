/*
 * Shows a modal dialog with a table of a data item's properties, one row for each property. Only
 * the angle and label columns can be edited, and each edit is written straight into the property
 * object. Remove deletes the selected property through the item and reloads the table. Close
 * refreshes the document, when one was given, and disposes the dialog.
 */
package unnamed;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Edits the rows of a track ({@link DataItem}): the rotation and the label of each row can be changed and
 * rows can be removed.
 */
public class EditorDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * The column indices are fixed by this order: getValueAt, setValueAt and isCellEditable use 4
	 * for Angle and 7 for Label.
	 */
	private static final String[] COLUMNS = { "Row", "X", "Y", "Z", "Angle", "Unit", "Duration", "Label" };

	private final DataItem item;

	public EditorDialog(Document3 document, DataItem item) {
		this.item = item;
		setTitle(item.getName());
		setModal(true);
		AbstractTableModel model = new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				// The count is read from the item on every call, so after a removal the table
				// shrinks once fireTableDataChanged is sent.
				return EditorDialog.this.item.getProperties().size();
			}

			@Override
			public int getColumnCount() {
				return COLUMNS.length;
			}

			@Override
			public String getColumnName(int column) {
				return COLUMNS[column];
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 4 || column == 7;
			}

			@Override
			public Object getValueAt(int row, int column) {
				ItemProperty p = EditorDialog.this.item.getProperties().get(row);
				switch (column) {
				case 0: return p.getRowName();
				case 1: return p.getPosition().x;
				case 2: return p.getPosition().y;
				case 3: return p.getPosition().z;
				case 4: return p.getAngle();
				case 5: return p.getUnit();
				case 6: return p.getDuration();
				// The default branch covers column 7, the label.
				default: return p.getLabel();
				}
			}

			@Override
			public void setValueAt(Object value, int row, int column) {
				ItemProperty p = EditorDialog.this.item.getProperties().get(row);
				if (column == 7) {
					p.setLabel(value == null ? null : value.toString());
				} else if (column == 4) {
					try {
						// Typed text such as " 45 " is trimmed and stored as 45.0; text that is
						// not a number returns before the row update, so the old angle stays
						// shown.
						p.setRotation(Double.parseDouble(value.toString().trim()));
					} catch (NumberFormatException e) {
						return;
					}
				}
				fireTableRowsUpdated(row, row);
			}
		};
		JTable table = new JTable(model);
		JButton remove = new JButton("Remove");
		remove.addActionListener(e -> {
			int row = table.getSelectedRow();
			// The table reloads only when the item reports that it removed the property.
			if (row >= 0 && item.removeProperty(item.getProperties().get(row))) {
				item.refresh();
				model.fireTableDataChanged();
			}
		});
		JButton close = new JButton("Close");
		close.addActionListener(e -> {
			if (document != null)
				document.refresh();
			dispose();
		});
		getContentPane().setLayout(new MigLayout("", "[grow]", "[grow][]"));
		getContentPane().add(new JScrollPane(table), "grow, wrap");
		getContentPane().add(remove, "split 2, right");
		getContentPane().add(close);
		setLocationRelativeTo(null);
	}
}
