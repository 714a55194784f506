package unnamed;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.function.IntFunction;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import app.math.Approximable;

public class CopyMenus {
	public static boolean stripTags;
	public static boolean collapseSpaces;

	public static String formatEntry(Approximable h1) {

		return ColorUtils.toText(h1);
	}

	public static String cleanText(String text) {
		return normalizeText(text, stripTags, collapseSpaces);
	}

	public static String normalizeText(String text, boolean stripTags, boolean collapseSpaces) {
		if (stripTags)
			text = text.replaceAll(LengthUnit.defaultUnit().pattern(), "");
		if (collapseSpaces)
			text = text.replace("", "");
	
		text = text.trim().replaceAll("", "").replaceAll("", " ");
	
		return text.replaceAll(menuTexts[0], " ").replaceAll(menuTexts[6], " ")
				.replaceAll(" ", "\t");
	}

	public CopyMenus( JLabel jl,String string, String string2,
			boolean b) {
		JPopupMenu menu = new JPopupMenu();
		attachComponentMenu( jl, menu);

		JMenuItem item = new JMenuItem(string);
		item.addActionListener(e -> {

			String txt = b ? jl.getToolTipText() : jl.getText();

			txt = txt.replace(menuTexts[5], "").replace(menuTexts[1], "")
					.replace(menuTexts[7], "\n");

			if (string2 != null && !string2.equals("")) {
				if (txt.contains(string2)) {
					int idx = txt.indexOf(string2);
					txt = txt.substring(idx);
				}
			}

			// Clipboard export
			StringSelection sel = new StringSelection(txt);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null);
		});
		menu.add(item);
	}

	private static final String[] menuTexts;

	static {
		String[] decoded = new String[8];
		int count = 0;
		// two packed sources, each read as length-prefixed chunks
		String packed = "";
		int chunkLength = '\u0002';
		int key = 91;
		boolean lastSource = false;
		int index = -1;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			index++;
			decoded[count++] = unscramble(packed.substring(index, index + chunkLength), key);
			index += chunkLength;
			if (index < packed.length()) {
				chunkLength = packed.charAt(index);
			} else if (!lastSource) {
				packed = "";
				chunkLength = '\u0002';
				key = 24;
				lastSource = true;
				index = -1;
			} else {
				break;
			}
		}
		menuTexts = decoded;
		stripTags = true;
		collapseSpaces = false;
	}

	// XORs each character with the key combined with a rotating mask
	private static String unscramble(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			int mask;
			switch (pos % 7) {
			case 0:
				mask = 32;
				break;
			case 1:
				mask = 30;
				break;
			case 2:
				mask = 7;
				break;
			case 3:
				mask = 124;
				break;
			case 4:
				mask = 61;
				break;
			case 5:
				mask = 41;
				break;
			default:
				mask = 62;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}

	protected static void attachTableMenu(JTable table, JPopupMenu menu) {
		table.addMouseListener(new TablePopupListener(table, menu));
	}

	protected static void attachComponentMenu(Component textComponent,
			JPopupMenu menu) {
		textComponent.addMouseListener(new PopupMenuListener(menu));
	}

	public CopyMenus( JTextField jtf2,String string, String string2) {
		JPopupMenu menu = new JPopupMenu();
		attachComponentMenu( jtf2, menu);
		JMenuItem item = new JMenuItem(string);
		item.addActionListener(e -> {
			String txt = cleanText(jtf2.getText());
			final StringSelection sel;
			if (string2.equals(""))
				sel = new StringSelection(txt);
			else
				sel = new StringSelection(string2 + "\t" + txt);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null);
		});
		menu.add(item);
	}
	public CopyMenus( JTextArea totalsArea ,String string, String string2) {
		JPopupMenu menu = new JPopupMenu();
		attachComponentMenu( totalsArea, menu);
		JMenuItem item = new JMenuItem(string);
		item.addActionListener(e -> {
			String txt = totalsArea.getText();
			final StringSelection sel;
			if (string2.equals(""))
				sel = new StringSelection(txt);
			else
				sel = new StringSelection(string2 + "\t" + txt);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null);
		});
		menu.add(item);
	}
	public static void addTableMenu(JTable table, IntFunction<Approximable> formatter,
			String tableLabel) {
		JPopupMenu menu = new JPopupMenu();
		attachTableMenu(table, menu);
		JMenuItem copyRow = new JMenuItem(
				BundleMessages.lookup(menuTexts[4]));
		copyRow.addActionListener(e -> ClipboardHelper.copy(formatter.apply(table.getSelectedRow())));
		menu.add(copyRow);
		JMenuItem copyAll = new JMenuItem(
				BundleMessages.lookup(menuTexts[3]));
		copyAll.addActionListener(e -> {
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			int rowCount = model.getRowCount();
			StringBuilder builder = new StringBuilder(tableLabel);
			for (int i = 0; i < rowCount; i++) {
				Approximable item = formatter.apply(i);

				builder.append(String.format(menuTexts[2])).append(formatEntry(item));
			}

			ClipboardHelper.copy(builder.toString());
		});
		menu.add(copyAll);
	}

	 
}
