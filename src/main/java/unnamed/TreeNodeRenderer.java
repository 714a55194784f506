package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class TreeNodeRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	private static final Icon closedIcon;
	private static final Icon openIcon;

	private Border labelBorder = BorderFactory.createEmptyBorder(-2, 0, 0, 0);
	JPanel container;
	JLabel textLabel;
	List<String> names;
	List<JLabel> labels;
	String key;
	int width;
	int rowHeight = 16;

	public TreeNodeRenderer(List<String> names, String key, int width, int rowHeight) {
		super();
		labels = new ArrayList<>();
		this.names = names;
		this.key = key;
		this.width = width;
		this.rowHeight = rowHeight;
		container = new JPanel(new BorderLayout());
		container.setOpaque(true);
		JPanel iconsPanel = new JPanel();
		iconsPanel.setOpaque(false);
		for (String name : names) {
			JLabel label = new JLabel(new ImageIcon());
			labels.add(label);
			iconsPanel.add(label);
		}
		container.add(iconsPanel, strings[2]);
		textLabel = new JLabel(" ");
		textLabel.setPreferredSize(new Dimension(width, 0));
		container.add(textLabel, strings[0]);
	}

	@Override
	public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean selected,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);
		MutableTreeTableNode node = (MutableTreeTableNode) value;
		ValueTransferable data = (ValueTransferable) node.getUserObject();
		for (JLabel label : labels) {
			label.setVisible(false);
		}
		rowHeight = tree.getRowHeight();
		int i = 0;
		for (String name : names) {
			JLabel label = labels.get(i);
			Object element = null;
			boolean exists;
			try {
				element = data.resolveProperty(name);
				exists = true;
			} catch (Exception e) {
				exists = false;
			}
			if (element == null || !exists) {
				i++;
				continue;
			}
			Icon icon = ((DocumentNode) data.getValue()).getScaledIcon(rowHeight - 5);
			boolean visible = icon != null;
			label.setVisible(visible);
			if (visible) {
				label.setBorder(labelBorder);
				label.setIcon(icon);
			}
			i++;
		}
		setOpenIcon(openIcon);
		setClosedIcon(closedIcon);
		container.setOpaque(false);
		Object element = null;
		try {
			element = data.resolveProperty(key);
		} catch (Exception e) {
			Log.LOGGER.debug(Log.describe(e));
		}
		if (element != null)
			textLabel.setText(element.toString());
		return container;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	private final static String[] strings;

	// Decodes the string table; each chunk is prefixed by its length
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = '\u0004';
		int position = -1;
		int key = 86;
		boolean lastBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			position++;
			decoded[count++] = decode(data.substring(position, position + chunkLength), key);
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
			} else if (!lastBlock) {
				// the remaining strings are kept in a second block with its own key
				data = "";
				dataLength = data.length();
				chunkLength = '\u0004';
				position = -1;
				key = 96;
				lastBlock = true;
			} else {
				break;
			}
		}
		strings = decoded;
		closedIcon = (Icon) UIManager.get(strings[3]);
		openIcon = (Icon) UIManager.get(strings[1]);
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int p = 0;
		do {
			char d = switch (p % 7) {
				case 0 -> 'i';
				case 1 -> ',';
				case 2 -> '\u0005';
				case 3 -> 'K';
				case 4 -> '+';
				case 5 -> '\u0011';
				default -> 'V';
			};
			chars[p] = (char) (chars[p] ^ (key ^ d));
			p++;
		} while (p < chars.length);
		return new String(chars).intern();
	}
}
