/*
 * Shows a label and a slider paired with either a combo box of named options or a numeric spinner,
 * depending on which constructor runs, and keeps the two in step. The slider's change listener is
 * the hub: it pushes its value to whichever companion exists and notifies registered action
 * listeners when the value differs from the stored one. suppressSync stops a companion update from
 * echoing back, and settingValue lets setValue move the controls without notifying listeners.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SliderSpinnerPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JSlider slider;
	private JSpinner spinner;
	private JLabel label;
	/**
	 * Last value reported to listeners; the slider listener compares against it, so an unchanged
	 * position fires nothing.
	 */
	private int value;

	private JComboBox<String> comboBox;
	private JComponent activeControl;

	private boolean suppressSync = false, settingValue = false;

	private final List<ActionListener> listeners = new ArrayList<ActionListener>();

	public SliderSpinnerPanel(String text, String[] options, int startIndex) {
		super();

		initSlider(text, 0, options.length - 1, startIndex);
		comboBox = new JComboBox<String>(options);
		comboBox.setSelectedIndex(startIndex);
		comboBox.addActionListener(e -> {
			final int i = comboBox.getSelectedIndex();
			// An index of -1 (no selection) is ignored. Only suppressSync is raised here, so the
			// slider listener still notifies.
			if (i < options.length && i >= 0 && !suppressSync) {
				suppressSync = true;
				slider.setValue(i);
				suppressSync = false;
			}
		});

		// Picks the longest option, with the first one winning a tie, so the prototype sizes the
		// combo box to its widest entry.
		String j = "";
		for (String i : options) {
			if (i.length() > j.length()) {
				j = i;
			}
		}
		comboBox.setPrototypeDisplayValue(j + strings[5]);

		spinner = null;

		add(comboBox, strings[1]);
		activeControl = comboBox;
	}

	public SliderSpinnerPanel(String text, int minimum, int maximum, int startValue) {
		super();

		final int max = maximum, min = minimum;

		initSlider(text, minimum, maximum, startValue);
		// the spinner starts at the clamped value computed by initSlider
		spinner = new JSpinner(new SpinnerNumberModel(value, minimum, maximum, 1));
		spinner.addChangeListener(e -> {
			final int i = (int) spinner.getValue();
			// Raising suppressSync stops the slider listener from writing this value back into the
			// spinner.
			if (i <= max && i >= min && !settingValue) {
				suppressSync = true;
				slider.setValue(i);
				suppressSync = false;
			}
		});
		spinner.setAlignmentY(0.5f);

		comboBox = null;

		add(spinner, strings[3]);
		activeControl = spinner;
	}

	/**
	 * Clamps startValue into [minimum, maximum], so a range of 0..10 with a start of 15 gives 10.
	 * It also installs the layout, label and slider, so each constructor calls it before adding
	 * its companion.
	 */
	private void initSlider(String text, int minimum, int maximum, int startValue) {
		if (startValue > maximum)
			startValue = maximum;
		if (startValue < minimum)
			startValue = minimum;
		value = startValue;

		slider = new JSlider(minimum, maximum, startValue);
		slider.addChangeListener(e -> {
			final int i = slider.getValue();
			if (!suppressSync) {
				suppressSync = true;
				if (spinner != null)
					spinner.setValue(i);
				if (comboBox != null)
					comboBox.setSelectedIndex(i);
				suppressSync = false;
			}
			if (!settingValue && i != value) {
				value = i;
				if (listeners.size() > 0) {
					// The source is the panel, and the new value travels in the event's modifiers
					// field.
					final ActionEvent a = new ActionEvent(this, 0, strings[6], i);
					for (final ActionListener l : listeners) {
						l.actionPerformed(a);
					}
				}
			}
		});

		label = new JLabel(text);

		// @formatter:off
		setLayout(new MigLayoutProvider(strings[4], strings[7], strings[2]).createLayout());
		// @formatter:on

		add(label);
		add(slider, strings[0]);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// activeControl is the combo box or the spinner, whichever the constructor created.
		activeControl.setEnabled(enabled);
		slider.setEnabled(enabled);
		label.setEnabled(enabled);
	}

	public Integer getMaximum() {
		return slider.getMaximum();

	}

	public Integer getMinimum() {
		return slider.getMinimum();

	}

	public Integer getValue() {
		return value;
	}

	/**
	 * Sets the value of this slider and of the associated spinner/combobox
	 * 
	 * @param i the new value
	 */
	public void setValue(int i) {
		// The companions are set first, then the slider, whose listener still syncs them but skips
		// notification while this flag is up.
		settingValue = true;
		if (spinner != null)
			spinner.setValue(i);
		if (comboBox != null)
			comboBox.setSelectedIndex(i);
		slider.setValue(i);
		settingValue = false;

	}

	/**
	 * Sets the value of this slider
	 * 
	 * @param i the new value
	 */
	public void setSliderValue(int i) {
		// Unlike setValue, this goes through the slider listener normally, so the companions
		// follow and listeners are notified on a change.
		slider.setValue(i);
	}

	public void setMaximum(int i) {
		slider.setMaximum(i);
	}

	public void setMinimum(int i) {
		slider.setMinimum(i);
	}

	public void addActionListener(ActionListener l) {
		// contains uses equals, so adding the same listener twice registers it once.
		if (listeners.contains(l) == false)
			listeners.add(l);

	}

	public void removeActionListener(ActionListener listener) {
		listeners.remove(listener);
	}

	private static final String[] strings;
	static {
		// Decodes the string table used for layout constraints and the action command.
		// Each encoded string is a sequence of chunks; every chunk after the first is
		// preceded by a char holding its length.
		String[] decoded = new String[8];
		int count = 0;
		String[] encoded = { "", "" };
		int[] firstLengths = { 19, 11 };
		int[] masks = { 35, 125 };
		int[] key = { 43, 41, 116, 113, 59, 21, 63 };
		java.util.Arrays.fill(decoded, "");
		for (int pass = 0; pass < 2; pass++) {
			String template = encoded[pass];
			int seed = firstLengths[pass];
			int i = 0;
			if (template.length() > 0)
			while (true) {
				char[] msg = template.substring(i, i + seed).toCharArray();
				for (int j = 0; j < msg.length; j++) {
					// Each char is XORed with the pass mask and a key entry that cycles every
					// seven positions.
					msg[j] ^= masks[pass] ^ key[j % 7];
				}
				decoded[count++] = new String(msg).intern();
				i += seed;
				if (i >= template.length()) {
					break;
				}
				seed = template.charAt(i);
				i++;
			}
		}
		strings = decoded;
	}

}
