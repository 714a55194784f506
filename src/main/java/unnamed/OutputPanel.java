/*
 * Builds a Swing panel that shows a title, a category name and a read-only block of message text,
 * with a hidden row of buttons under it. Every label text, font name and layout constraint comes
 * from the string table that the static initializer builds once, before any constructor runs.
 * setMessage and setMessages replace the whole text area, and getText reads it back. The static
 * format helpers return single lines ending in a newline, so their results can be joined into one
 * multi-line message.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class OutputPanel extends JPanel{

	private JLabel valueLabel;
	/**
	 * Only the message methods below change this area, and each call replaces all of its text.
	 */
	private JTextArea textArea;
	
	/**
	 * Every lookup in this class indexes this table, so any index must stay below its 17 entries.
	 */
	private static final String[] texts;

	// Decodes the packed string table: each part is a run of length-prefixed, XOR-masked strings.
	static {
		String[] decoded = new String[17];
		int count = 0;
		String[] packed = { "", "" };
		char[] firstLengths = { '\u0016', '\b' };
		int[] keys = { 13, 85 };
		int[] mask = { 103, 62, 55, 96, 82, 95, 44 };
		// Pre-filling means slots that no part fills hold empty strings rather than null.
		java.util.Arrays.fill(decoded, "");
		for (int part = 0; part < packed.length; part++) {
			String s = packed[part];
			int length = s.length();
			int pos = 0;
			// Only the first length in each part comes from firstLengths; each later length is the
			// char just after the previous string.
			int partLength = firstLengths[part];
			// An empty part decodes nothing and leaves its slots as they are.
			if (s.length() > 0)
			while (true) {
				char[] chars = s.substring(pos, pos + partLength).toCharArray();
				int j = 0;
				do {
					chars[j] = (char) (chars[j] ^ (keys[part] ^ mask[j % 7]));
					j++;
				} while (j < chars.length);
				// count runs across parts, so the second part's strings follow the first part's in
				// the table.
				decoded[count++] = new String(chars).intern();
				pos += partLength;
				if (pos >= length)
					break;
				partLength = s.charAt(pos);
				pos++;
			}
		}
		texts = decoded;
	}

	public OutputPanel(Category c) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.RAISED, null, null));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		add(panel);
		panel.setLayout(new MigLayout("", texts[6], texts[16]));

		JLabel titleLabel = new JLabel(texts[1]);
		titleLabel.setFont(new Font(texts[9], Font.PLAIN, 15));
		panel.add(titleLabel, texts[15]);

		valueLabel = new JLabel();
		valueLabel.setFont(new Font(texts[12], Font.BOLD, 15));
		// With no category, a fixed table entry is shown instead of a name.
		valueLabel.setText(c != null ? c.getName() : texts[3]);
		panel.add(valueLabel, texts[11]);

		JPanel verticalPanel = new JPanel();
		panel.add(verticalPanel, texts[4]);

		textArea = new JTextArea(texts[8]);
		
		textArea.setOpaque(false);
		textArea.setEditable(false);
		verticalPanel.add(textArea);

		JPanel savePanel = new JPanel();
		panel.add(savePanel, texts[13]);
		// The buttons are added but stay hidden until this panel is made visible.
		savePanel.setVisible(false);
		addButtons(savePanel, 0);

		setVisible(true);
	}

	private void addButtons(JPanel panel, int i) {
		// a non-null state skips the first bound check
		boolean skipCheck = MainWindow2.getStates() != null;
		for (int n = 0; skipCheck || n < i; n++) {
			skipCheck = false;
			JButton button = new JButton(texts[10]);
			panel.add(button);
		}
	}

	public void setMessage(String s) {
		setMessages(new String[] { s });
	}

	public void setMessages(String[] strings) {
		// Each entry gets its own newline, so the text always ends with one; a null entry shows as
		// "null".
		StringBuilder sb = new StringBuilder("");
		// a non-null state skips the first bound check
		boolean skipCheck = MainWindow2.getStates() != null;
		for (int i = 0; skipCheck || i < strings.length; i++) {
			skipCheck = false;
			sb.append(strings[i] + "\n");
		}
		textArea.setText(sb.toString());
		textArea.repaint();
	}

	public String getText() {
		return textArea.getText();
	}

	public static String formatItem(Item5 item) {
		return texts[7] + item.getName() + "\n";
	}

	public static String formatName(String s) {
		return texts[5] + s + "\n";
	}

	public static String formatCount(int i) {
		return texts[2] + i + "\n";
	}

	public static String formatList(List<Integer> list) {
		int[] states = MainWindow2.getStates();
		StringBuilder temp = new StringBuilder();
		int i = 0, size = list.size();
		Iterator<Integer> iterator = list.iterator();
		// a non-null state skips the first hasNext check
		boolean skipCheck = states != null;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			int num = iterator.next();
			// With no states set, the separator goes after every element but the last, so [1,2,3]
			// gives "1" + sep + "2" + sep + "3".
			if (i < size - 1) {
				temp.append(num + texts[14]);
				if (states != null)
					temp.append(num + "");
			} else {
				temp.append(num + "");
			}
			i++;
		}
		// An empty list with no states set yields just the prefix and a newline.
		return texts[0] + temp.toString() + "\n";
	}
}
