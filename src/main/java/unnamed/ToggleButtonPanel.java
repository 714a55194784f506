/*
 * Lays out a fixed 99 by 168 panel whose inner MigLayout panel holds three toggle buttons, all
 * labelled with the same buttonText. Constraints and labels come from the static stringTable, and
 * the static block also sets labelOne, labelTwo, labelThree and buttonText, so they are ready
 * before any instance exists. Any exception during construction is logged, which leaves the panel
 * partly built. update(Observable, Object) forwards to refresh.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

public class ToggleButtonPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JPanel innerPanel;
	public static final String labelOne;
	public static final String labelTwo;
	public static final String labelThree;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;

	private static String buttonText;
	private JToggleButton firstButton;
	private JToggleButton secondButton;
	private JToggleButton thirdButton;

	private static final String[] stringTable;

	public ToggleButtonPanel(AppContext3 appContext,
			Container parent) {
		setBorder(null);

		try {

			innerPanel = new JPanel();
			setLayout(new net.miginfocom.swing.MigLayout(stringTable[7],
					stringTable[5], stringTable[2]));

			setPreferredSize(new Dimension(99, 168));

			innerPanel.setLayout(new MigLayout(stringTable[11], stringTable[0],
					stringTable[13]));

			add(innerPanel, stringTable[4]);

			// The three buttons differ only in their layout constraint.
			firstButton = new JToggleButton(buttonText);
			innerPanel.add(firstButton, stringTable[3]);

			secondButton = new JToggleButton(buttonText);

			innerPanel.add(secondButton, stringTable[9]);

			thirdButton = new JToggleButton(buttonText);

			innerPanel.add(thirdButton, stringTable[6]);

		} catch (Exception e) {
			Log.LOGGER.error(e);
		}

	}

	public void update(Observable o, Object arg) {
		refresh();

	}

	public void refresh() {

	}

	// Decodes the string table: each blob holds length-prefixed chunks,
	// XOR-ed with its own key and a repeating 7-value pattern.
	static {
		{
			final String[] strings = new String[14];
			int count = 0;
			String encoded = "";
			int length = encoded.length();
			int chunkLength = 7;
			int xorKey = 11;
			boolean secondBlob = false;
			int idx = -1;
			java.util.Arrays.fill(strings, "");
			if (encoded.length() > 0)
			while (true) {
				// Uses the same chunk scheme as ActionPanel: the first blob starts with a chunk
				// length of 7 and key 11, and the second with 6 and key 102.
				char aString[] = encoded.substring(++idx, idx + chunkLength)
						.toCharArray();
				for (int index = 0; index < aString.length; index++) {
					int bc;
					switch (index % 7) {

					case 0:
						bc = 111;
						break;

					case 1:
						bc = 123;
						break;

					case 2:
						bc = 18;
						break;

					case 3:
						bc = 110;
						break;

					case 4:
						bc = 122;
						break;

					case 5:
						bc = 85;
						break;

					default:
						bc = 8;
					}
					aString[index] = (char) (aString[index] ^ (xorKey ^ bc));
				}
				strings[count++] = new String(aString).intern();
				if ((idx += chunkLength) < length) {
					chunkLength = encoded.charAt(idx);
					continue;
				}
				if (secondBlob)
					break;
				secondBlob = true;
				encoded = "";
				length = encoded.length();
				chunkLength = 6;
				xorKey = 102;
				idx = -1;
			}

			stringTable = strings;
			// These finals can only be assigned here, and only after stringTable is set, because
			// they read from it.
			labelOne = stringTable[8];
			labelThree = stringTable[10];
			labelTwo = stringTable[12];
			buttonText = stringTable[1];
		}
	}
}
