/*
 * Builds a Swing message entry with a bold title, a word-wrapped message area, an icon button and
 * an action button, all placed by MigLayout. Layout constraints, the font name, icon paths and
 * default texts come from the static stringTable, which the static initializer fills before any
 * constructor runs. The title and message setters call refreshView, which repaints and tells the
 * ReporterFactory to refresh, while notifyController reports changes through onChanged. The panel
 * also keeps an editable list of item strings and, through createPanelFor, sets up the icon button
 * for a display mode and hands back the panel itself.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ActionPanel extends JPanel implements MessageEntry {
	private static final long serialVersionUID = -6785104035489165107L;
	private ReporterFactory controller;
	/**
	 * Stores the index given to setSelectedIndex; -1 means nothing is selected.
	 */
	private int selectedIndex = -1;

	private JLabel titleLabel;

	private JTextArea messageArea;
	private static final NotificationType messageType = NotificationType.MESSAGEWITHACTION;
	private JButton actionButton;
	/**
	 * Always refers to this panel, so code inside anonymous listeners and createPanelFor can
	 * return it.
	 */
	private ActionPanel selfPanel;
	private JButton iconButton;
	/**
	 * Starts with two table entries and may hold duplicates. getItems returns this same list, so
	 * callers can change it directly.
	 */
	private List<String> items = new ArrayList<String>();
	private JPanel contentPanel;

	private static final String[] stringTable;

	public ActionPanel(ReporterFactory controller) {
		setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		this.controller = controller;
		selfPanel = this;

		items.add(stringTable[5]);
		items.add(stringTable[16]);

		setLayout(new MigLayout("",
				stringTable[10], stringTable[6]));

		contentPanel = new JPanel();
		contentPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null,
				null));
		contentPanel.setOpaque(false);

		add(contentPanel, stringTable[12]);
		contentPanel.setLayout(new MigLayout(stringTable[14],
				stringTable[1], stringTable[18]));

		titleLabel = new JLabel(stringTable[15]);
		titleLabel.setFont(new Font(stringTable[3], Font.BOLD, 11));
		contentPanel.add(titleLabel, stringTable[11]);

		iconButton = new JButton("");

		add(iconButton, stringTable[7]);

		// The controller builds the icon button's listener with this panel, so icon clicks are
		// handled by the ReporterFactory.
		iconButton.addActionListener(controller.createListener(this));

		messageArea = new JTextArea();
		messageArea.setMinimumSize(new Dimension(150, (int) selfPanel
				.getSize().getHeight()));
		messageArea.setWrapStyleWord(true);
		messageArea.setLineWrap(true);
		messageArea.setText(stringTable[8]);
		messageArea.setOpaque(false);
		add(messageArea, stringTable[4]);

		actionButton = new JButton("");
		actionButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
					}
				});
		actionButton.setIcon(new ImageIcon(ActionPanel.class
				.getResource(stringTable[13])));
		actionButton.setSelectedIcon(new ImageIcon(ActionPanel.class
				.getResource(stringTable[0])));
		add(actionButton, stringTable[9]);
		if (Counter.current() != 0) {
			FlagUtil.setFlags(new int[2]);
		}
	}

	@Override
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public int getSelectedIndex() {
		// Any negative index reads back as -1, so after setSelectedIndex(-5), getSelectedIndex
		// returns -1.
		if (selectedIndex < 0) {
			return -1;
		} else {
			return selectedIndex;
		}
	}

	@Override
	public NotificationType getMessageType() {
		return messageType;
	}

	@Override
	public void setMessage(String message) {
		this.messageArea.setText(message);
		refreshView();
	}

	@Override
	public void setTitle(String title) {

		// The title is shortened to a limit of 25 and then upper-cased, so getTitle returns the
		// shown text, not the string passed in.
		String str = TextUtils.abbreviateMiddle(title, 25);

		titleLabel.setText(str.toUpperCase());
		refreshView();
	}

	@Override
	public String getTitle() {
		return titleLabel.getText();
	}

	public void addActionListener(final ActionListener listener) {
	
		// Wraps the caller's listener so the event source becomes this panel instead of the inner
		// JButton, which lets a listener tell which entry fired.
		ActionListener realListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				evt.setSource(ActionPanel.this);
				listener.actionPerformed(evt);
			}
		};	
	
		actionButton.addActionListener(realListener);
	}

	@Override
	public JPanel createPanelFor(DisplayMode mode) {

		// HOVER clears the icon button's text and icon. LIST loads a 16-pixel icon from a
		// directory named in the table and then continues into default, which adds nothing.
		switch (mode) {
		case HOVER:
			getIconButton().setText("");
			getIconButton().setIcon(null);
			break;
		case LIST:
			getIconButton().setText("");
			getIconButton().setIcon(
					IconLoader.loadIconFromDir(stringTable[2],
							stringTable[17], 16));
		default:
			break;
		}

		getPreferredSize();
		return selfPanel;
	}

	@Override
	public void refreshView() {
		// The message area is revalidated first so wrapped text is laid out again, then the
		// controller refreshes, then the whole panel repaints.
		messageArea.revalidate();
		messageArea.repaint();
		controller.refresh();

		repaint();
	}

	@Override
	public AbstractButton getIconButton() {
		return iconButton;
	}

	public void setToolTip(String tip) {
		actionButton.setToolTipText(tip);
	}

	public void setButtonText(String text) {
		actionButton.setText(text);
	}

	public void setButtonContent(String text, Icon icon) {
		actionButton.setText(text);
		actionButton.setIcon(icon);
	}

	public AbstractButton getActionButton() {
		return actionButton;
	}

	@Override
	public void setTexts(String title, String message) {
	}

	@Override
	public List<String> getItems() {
		return items;
	}

	@Override
	public void addItem(String item) {
		items.add(item);
	}

	@Override
	public void addItems(String[] items) {
		// Appends in array order and keeps duplicates. A null array throws NullPointerException
		// from the for-each loop.
		for (String item : items) {
			this.items.add(item);
		}
	}

	@Override
	public void removeItem(String item) {
		// List.remove(Object) drops only the first equal entry, and an item that is absent leaves
		// the list unchanged.
		items.remove(item);
	}

	@Override
	public void removeItems(String[] items) {
		for (String item : items) {
			this.items.remove(item);
		}
	}

	@Override
	public void doLayout() {
		super.doLayout();
		// After each layout pass the computed preferred size is stored as an explicit one, and
		// Swing then returns that stored value from getPreferredSize.
		setPreferredSize(getPreferredSize());
	}

	@Override
	public void notifyController() {
		controller.onChanged(this);
	}

	@Override
	@Nullable
	public Detail getHelp() {
		return null;
	}

	// Decodes the string table: each blob holds length-prefixed chunks,
	// XOR-ed with its own key and a repeating 7-value pattern.
	static {
		
		{
			// Unset slots are filled with empty strings so that no table entry is ever null.
			final String[] strings = new String[19];
			int count = 0;
			String encoded = "";
			int length = encoded.length();
			int chunkLength = 70;
			int xorKey = 9;
			boolean secondBlob = false;
			int idx = -1;
			java.util.Arrays.fill(strings, "");
			// Decoding runs only when the blob is non-empty.
			if (encoded.length() > 0)
			while (true) {
				// The pre-increment skips the length char. For the first chunk, idx goes from -1
				// to 0 and chars 0 to 69 are read, and idx += 70 then points at char 70, which
				// holds the next chunk's length.
				char aString[] = encoded.substring(++idx, idx + chunkLength)
						.toCharArray();
				for (int index = 0; index < aString.length; index++) {
					int bc;
					// The pattern repeats every seven chars, so index 8 uses the same value as
					// index 1.
					switch (index % 7) {

					case 0:
						bc = 29;
						break;

					case 1:
						bc = 3;
						break;

					case 2:
						bc = 77;
						break;

					case 3:
						bc = 62;
						break;

					case 4:
						bc = 104;
						break;

					case 5:
						bc = 82;
						break;

					default:
						bc = 45;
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
				// The second blob has its own first chunk length and key. idx is reset to -1 so
				// that the pre-increment starts reading at 0 again.
				secondBlob = true;
				encoded = "";
				length = encoded.length();
				chunkLength = 12;
				xorKey = 50;
				idx = -1;
			}

			stringTable = strings;
		}
	}
}
