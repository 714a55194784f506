package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.input.ModifierMask;

import java.awt.Color;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SettingsPanel4 extends JPanel {

	private static final long serialVersionUID = -6351478280801270029L;

	private JLabel label;

	protected final ModifierMask settings;

	protected JCheckBox optionOne;

	protected JCheckBox optionTwo;

	protected JCheckBox optionThree;

	protected JCheckBox optionFour;

	protected JComboBox<String> modeBox;

	@NotNull
	protected final Runnable changeListener;

	SettingsPanel4(@NotNull final ModifierMask settings,
			@NotNull final String title,
			@Nullable final Runnable changeListener) {

		super(new MigLayout(strings2[4], strings2[13], strings2[0]));

		this.settings = Objects.requireNonNull(settings);
		this.changeListener = changeListener;

		buildUi(title);
	}

	protected final void buildUi(final String title) {

		this.label = new JLabel(title);
		add(this.label, strings2[3]);
		add(buildModeBox());

		this.optionOne = new JCheckBox(strings2[12]);
		this.optionOne.addActionListener(e -> fireChanged());
		add(this.optionOne);

		this.optionTwo = new JCheckBox(strings2[8]);
		this.optionTwo.addActionListener(e -> fireChanged());
		add(this.optionTwo);

		this.optionThree = new JCheckBox(strings2[2]);
		this.optionThree.addActionListener(e -> fireChanged());
		add(this.optionThree);

		this.optionFour = new JCheckBox(strings2[9]);
		this.optionFour.addActionListener(e -> fireChanged());
		add(this.optionFour);

		loadSettings();
	}

	public final boolean loadSettings() {
		this.modeBox.setSelectedIndex(this.settings.findFirstButton());

		this.optionOne.setSelected(this.settings.isControl());
		this.optionTwo.setSelected(this.settings.isShift());
		this.optionThree.setSelected(this.settings.isAltGraph());
		this.optionFour.setSelected(this.settings.isMeta());

		return true;
	}

	public final boolean saveSettings() {
		this.settings.setButton(this.modeBox.getSelectedIndex(), true, true);

		this.settings.setControl(this.optionOne.isSelected());
		this.settings.setShift(this.optionTwo.isSelected());
		this.settings.setAlt(this.optionThree.isSelected());
		this.settings.setMeta(this.optionFour.isSelected());

		return true;
	}

	protected void fireChanged() {
		if (this.changeListener != null) {
			this.changeListener.run();
		}
	}

	private JComboBox<String> buildModeBox() {
		this.modeBox = new JComboBox<>();
		this.modeBox.addItem(LocalizedText.format(strings2[1]));

		final int markers[] = PreferencesDialog.getMarkers();

		this.modeBox.addItem(LocalizedText.format(strings2[11]));
		this.modeBox.addItem(LocalizedText.format(strings2[5]));
		this.modeBox.addItem(LocalizedText.format(strings2[10]));

		final String message = LocalizedText.format(strings2[6]);
		for (int totalMarkers = 4; totalMarkers <= 6; ++totalMarkers) {
			this.modeBox.addItem(
					String.format(strings2[7], message, totalMarkers));
		}

		this.modeBox.addActionListener(e -> fireChanged());

		return this.modeBox;
	}

	boolean sameAs(@Nullable final SettingsPanel4 other) {
		return Objects.equals(this, other)
				|| (other != null
						&& this.modeBox.getSelectedIndex() == other.modeBox.getSelectedIndex()
						&& this.optionOne.isSelected() == other.optionOne.isSelected()
						&& this.optionTwo.isSelected() == other.optionTwo.isSelected()
						&& this.optionThree.isSelected() == other.optionThree.isSelected()
						&& this.optionFour.isSelected() == other.optionFour.isSelected());
	}

	public void setHighlighted(final boolean b) {
		this.label.setForeground(b ? Color.RED : getForeground());
	}

	@NotNull
	public ModifierMask getSettings() {
		return this.settings;
	}

	private static final int strings = 6;

	private static final String[] strings2;

	static {
		// Decode the string table
		final String[] array = new String[14];
		int count = 0;
		String s = "";
		int slen = s.length();
		char c = '\u0006';
		int index = -1;
		java.util.Arrays.fill(array, "");
		if (s.length() > 0)
	start:
		while (true) {
			int seed = 100;
			index++;
			String prefix = s.substring(index, index + c);
			int idx = -1;

			while (true) {
				final char[] tarray = prefix.toCharArray();
				int j = 0;
				do {
					final int key;
					switch (j % 7) {
						case 0:
							key = 95;
							break;
						case 1:
							key = 109;
							break;
						case 2:
							key = 103;
							break;
						case 3:
							key = 58;
							break;
						case 4:
							key = 53;
							break;
						case 5:
							key = 77;
							break;
						default:
							key = 18;
							break;
					}
					tarray[j] = (char) (tarray[j] ^ (seed ^ key));
					j++;
				} while (j < tarray.length);

				final String value = new String(tarray).intern();
				switch (idx) {
					case 0:
						array[count++] = value;
						if ((index += c) < slen) {
							c = s.charAt(index);
							break;
						}
						break start;
					default:
						array[count++] = value;
						if ((index += c) < slen) {
							c = s.charAt(index);
							continue start;
						}
						s = "";
						slen = s.length();
						c = '\u0004';
						index = -1;
						break;
				}
				seed = 44;
				index++;
				prefix = s.substring(index, index + c);
				idx = 0;
			}
		}
		strings2 = array;
	}
}
