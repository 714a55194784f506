package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class CampaignListEditor extends TableEditor {
	private static final String[] labels2;

	protected CampaignListEditor(ListOperation activatable) {
		super(activatable);
	}
	
	@Override
	protected JTable createTable() {
		JTable table = new CampaignTable(this);
		table.setShowGrid(false);		
		table.setShowHorizontalLines(true);	
		table.setRowSelectionAllowed(true);
		TableListener listener = new TableListener(this);
		table.addMouseListener(listener);
		populateTable(table);
 		return table;
	}
	
	private void populateTable(JTable table) {
		BindingFactory access = getValueAccessor();
		final int debug = LayoutSpec.getDebugLevel();
		List sites = (List) access.getValue(CampaignField.CAMPAIGN_LIST);
		List plots = getOwner().getItems();
		int siteCount = sites.size();
		Object[][] data = new Object[siteCount][plots.size()];
		// with a debug level other than 0 the first row is filled before the bounds check
		int y = 0;
		boolean first = debug != 0;
		while (first || y < sites.size()) {
			fillRow(data, (Settings) sites.get(y), y);
			++y;
			first = false;
		}
		DefaultTableModel model = createModel(data, plots);
		table.setModel(model);
		setupNameColumn(table);
		setupColorColumn(table);
		setupActiveColumn(table);
		if (access instanceof SiteNode) 
		setupLoadedColumn(table);
	}
	
	private void setupLoadedColumn(JTable table) {
		ColumnKey column = ColumnKey.IS_LOADED;
		table.getColumn(column.name()).setPreferredWidth(23);
		table.getColumn(column.name()).setHeaderValue(column.getTitle().toString());
	}
	
	private void setupActiveColumn(JTable table) {
		ColumnKey column = ColumnKey.IS_ACTIVE;
		table.getColumn(column.name()).setPreferredWidth(12);
		table.getColumn(column.name()).setHeaderValue(column.getTitle().toString());
	}
	
	private void setupColorColumn(JTable table) {
		ColumnKey column = ColumnKey.COLOR;
		table.getColumn(column.name()).setPreferredWidth(12);
		table.getColumn(column.name()).setCellRenderer(createColorRenderer());
		table.getColumn(column.name()).setHeaderValue(column.getTitle().toString());
	}
	
	private void setupNameColumn(JTable table) {
		ColumnKey column = ColumnKey.DISPLAY_NAME;
		table.getColumn(column.name()).setPreferredWidth(100);
		table.getColumn(column.name()).setHeaderValue(column.getTitle().toString());
	}
	
	private TableCellRenderer createColorRenderer() {
		return (table, value, isSelected, hasFocus, row, col) -> {
			 final int debug = LayoutSpec.checkDebug();

			Color c = (Color) value;
			JLabel l = new JLabel("", SwingConstants.CENTER);
			l.setOpaque(true);
			if (c != null) {
				l.setBackground(c);
				l.setVisible(true);
				l.setToolTipText(CollectionUtils.toHex(c));
				l.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
				if (debug == 0)
					return l;
			}
			l.setText(labels2[1]);
			l.setToolTipText(labels2[0]);

			return l;
		};
	}
	
	private DefaultTableModel createModel(Object[][] data, List<Key> plots) {
		return new FieldTableModel(this, data, plots.toArray(), plots);
	}

	private void fillRow(Object[][] data, Settings settings, int row) {
		List plots = getOwner().getItems();
		final int debug = LayoutSpec.getDebugLevel();
		// with a debug level other than 0 the first column is filled before the bounds check
		int x = 0;
		boolean first = debug != 0;
		while (first || x < plots.size()) {
			Key key = (Key) plots.get(x);
			data[row][x] = settings.getValue(key);
			++x;
			first = false;
		}
	}

	@Override
	protected void refreshTable(ChangeEvent5 opt) {
		final int debug = LayoutSpec.getDebugLevel();
		if (table == null) {
			table = createTable();
			if (debug == 0)
				populateTable(table);
		} else {
		populateTable(table);
		}
		Rectangle viewRect = table.getCellRect(table.getSelectedRow(), table.getSelectedRow(), true);
		table.scrollRectToVisible(viewRect);
	}

	@Override
	protected ChangeEvent5 readValue() {
		ChangeEvent5 evt = null;
		boolean isSite = getValueAccessor() instanceof SiteNode;
		if (isSite) {
			SiteNode site = (SiteNode) getValueAccessor();
			ListKind kind = ListKind.FULL_LIST;
			evt = new ChangeEvent5(kind, site);
		}
		return evt;
	}
	static {
		// decode the label table
		String[] decoded = new String[2];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 62;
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
						mask = 123;
						break;
					case 1:
						mask = 52;
						break;
					case 2:
						mask = 8;
						break;
					case 3:
						mask = 14;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 5;
						break;
					default:
						mask = 18;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= sourceLength)
				break;
			chunkLength = source.charAt(position);
		}
		labels2 = decoded;
	}

}
