package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A labelled choice of a whole number: either one of named options (the value is the option's
 * index) or a number in a range.
 */
public class NumericPicker extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JComboBox<String> options;
	private final JSpinner spinner;

	/** A choice among the named options, the one at the index chosen. */
	public NumericPicker(String label, String[] names, int selected) {
		// Exactly one of options and spinner is set; the other methods choose by which is not
		// null.
		super(new BorderLayout(4, 0));
		this.options = new JComboBox<>(names);
		this.spinner = null;
		// An index outside the names leaves the box on its own first name, or on none if there are
		// no names.
		if (selected >= 0 && selected < names.length)
			options.setSelectedIndex(selected);
		build(label, options);
	}

	/** A number from min to max, value chosen. */
	public NumericPicker(String label, int min, int max, int value) {
		super(new BorderLayout(4, 0));
		this.options = null;
		// SpinnerNumberModel throws when the start value lies outside [min, max], so it is clamped
		// first: min 0, max 10, value 15 starts at 10.
		this.spinner = new JSpinner(new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, 1));
		build(label, spinner);
	}

	private void build(String label, JComponent editor) {
		add(new JLabel(label), BorderLayout.WEST);
		add(editor, BorderLayout.CENTER);
	}

	/** The chosen number (for named options, the index of the chosen one). */
	public int getValue() {
		// With options and nothing chosen, this gives -1.
		return options != null ? options.getSelectedIndex() : ((Number) spinner.getValue()).intValue();
	}

	public void setValue(int value) {
		if (options != null) {
			// Out-of-range indexes are ignored and the choice stays as it is.
			if (value >= 0 && value < options.getItemCount())
				options.setSelectedIndex(value);
		} else {
			SpinnerNumberModel model = (SpinnerNumberModel) spinner.getModel();
			int min = ((Number) model.getMinimum()).intValue(), max = ((Number) model.getMaximum()).intValue();
			// Values outside the range go to the nearest bound, e.g. -3 with min 0 becomes 0.
			spinner.setValue(Math.max(min, Math.min(max, value)));
		}
	}

	/** Same as {@link #setValue(int)}. */
	public void setSliderValue(int value) {
		setValue(value);
	}

	/** The listener hears each change of the value. */
	public void addValueListener(ActionListener listener) {
		if (options != null)
			options.addActionListener(listener);
		else
			spinner.addChangeListener(e -> listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "value")));
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling a Swing panel does not disable its children, so the editor is switched too.
		super.setEnabled(enabled);
		(options != null ? options : spinner).setEnabled(enabled);
	}
}
