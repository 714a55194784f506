/*
 * Lays out a single ProgressPanel inside a wrapper panel, with both MigLayout constraint sets
 * taken by index from the static texts table. getList hands that progress panel to callers. The
 * controller is stored on construction and can be replaced through setController.
 */
package unnamed;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FormPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private ProgressPanel list = null;
	private AbstractUi controller;
	private JPanel wrapper = null;

	public void setController(AbstractUi controller) {
		this.controller = controller;
	}

	public ProgressPanel getList() {
		return list;
	}

	public FormPanel(AbstractUi controller) {
		setBorder(null);
		this.controller = controller;

		setLayout(new MigLayout(texts[1], texts[0], texts[3]));
		wrapper = new JPanel();
		add(wrapper, texts[4]);
		wrapper.setLayout(new MigLayout(texts[2], texts[6], texts[7]));

		// Created once here with false and never replaced, so getList always returns this same
		// instance.
		this.list = new ProgressPanel(false);
		wrapper.add(list, texts[5]);
	}
	/**
	 * Filled once by the static block; the constructor reads its layout constraints from it by
	 * position.
	 */
	private static final String[] texts;

	static {
		String[] s = new String[8];
		int i = 0;
		String t = "";
		int digittrap = t.length();
		char digs = 6;
		int x = -1;
		int magics = 31;
		int zilch = -1;
		java.util.Arrays.fill(s, "");
		if (t.length() > 0) {
		x++;
		String zero = t.substring(x, x + digs);
		while (true) {
			char[] foop = zero.toCharArray();
			int chime = foop.length;
			int ch = 0;
			// each character is xored with the pass value and a rotating key
			if (foop.length > 0)
			do {
				int pound;
				switch (ch % 7) {
					case 0:
						pound = 3;
						break;
					case 1:
						pound = 82;
						break;
					case 2:
						pound = 110;
						break;
					case 3:
						pound = 69;
						break;
					case 4:
						pound = 16;
						break;
					case 5:
						pound = 125;
						break;
					default:
						pound = 82;
						break;
				}
				foop[ch] = (char) (foop[ch] ^ (magics ^ pound));
				ch++;
			} while (ch < chime);
			s[i++] = new String(foop).intern();
			x += digs;
			if (x < digittrap) {
				digs = t.charAt(x);
			} else if (zilch == 0) {
				break;
			} else {
				t = "";
				digittrap = t.length();
				digs = 6;
				x = -1;
				magics = 33;
				zilch = 0;
				if (t.length() == 0)
					break;
			}
			x++;
			zero = t.substring(x, x + digs);
		}
		}
		texts = s;
	}
}
