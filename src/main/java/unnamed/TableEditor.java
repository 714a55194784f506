/*
 * Base for editors that show a ChangeEvent5 value as a JTable inside a scroll pane.
 * createComponent builds the panel lazily once, calling the subclass's createTable, and later
 * pushValue calls pass each new value to refreshTable so the subclass fills the table again. The
 * owner is narrowed to ListOperation, and there is no default value.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public abstract class TableEditor extends Result2<ChangeEvent5> {
	
	/**
	 * panel, table and scrollPane are all set together by buildPanel; before that table is null,
	 * which subclasses check.
	 */
	protected JPanel panel;
	protected JTable table;
	protected JScrollPane scrollPane;
	private static final String[] labels;

	protected TableEditor(ListOperation activatable) {
		super(activatable);
	}
	

	@Override
	protected ListOperation getOwner() {
		// The cast holds because the constructor only accepts a ListOperation owner.
		return (ListOperation) owner;
	}
	
	@Override
	protected JComponent createComponent() {
		// Repeated calls return the same panel instead of rebuilding the table.
		if (panel == null)
			buildPanel();
		return panel;
	}
	

	protected JPanel buildPanel() {
		panel = new JPanel();
		
		table = createTable();
		// MigLayout takes layout, column and row constraints in that order, here labels 1, 0 and
		// 2.
		panel.setLayout(new MigLayout(labels[1], labels[0], labels[2]));
		scrollPane = new JScrollPane(table);
		
		// labels[3] is the component constraint for the scroll pane.
		panel.add(scrollPane, labels[3]);	
		panel.revalidate();
		return panel;
	}
	

	protected abstract JTable createTable();

	/** Fills the table again for the new value. */
	protected abstract void refreshTable(ChangeEvent5 value);

	/** A new value fills the table again. */
	@Override
	public void pushValue(ChangeEvent5 value) {
		refreshTable(value);
	}


	@Override
	protected void updateTooltip(TypedValue2 slot) {
		super.updateTooltip(slot);
		ChangeEvent5 value = get();
		accept(value);
	}

	@Override
	public ChangeEvent5 getDefaultValue() {
		// Callers asking this editor for a default always get UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
	static {
		// decode the label table
		String[] decoded = new String[4];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0013';
		int position = -1;
		int key = 47;
		boolean secondPart = false;
		java.util.Arrays.fill(decoded, "");
		if (source.length() > 0)
		while (true) {
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 12;
						break;
					case 1:
						mask = 62;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 81;
						break;
					case 4:
						mask = 86;
						break;
					case 5:
						mask = 30;
						break;
					default:
						mask = 71;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			source = "";
			sourceLength = "".length();
			chunkLength = '\r';
			position = -1;
			key = 116;
			secondPart = true;
		}
		// Assigned once; buildPanel reads all four indexes.
		labels = decoded;
	}
}
