/*
 * A JSpinner whose values are FileCell<DisplayItem> objects, read from a supplier and passed to a
 * consumer when they change. SpinnerValueModel holds the value and ValueEditor shows it. refresh
 * re-reads the supplier, and applyValue stores a value and redraws the editor text. Stepping goes
 * through setScaledValue, which raises updating so that refreshDisplay does not reload the
 * supplier in the middle of a step. The editing and locked flags decide whether the caret
 * selection is put back after a redraw.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.text.DecimalFormatSymbols;
import java.util.Observable;
import java.util.Observer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;

public class ValueSpinner extends JSpinner {
	boolean editing;
	Binding2 dataSource;
	Supplier<FileCell<DisplayItem>> valueSupplier;
	private Consumer<FileCell<DisplayItem>> valueConsumer;
	boolean updating;
	boolean locked = false;
	
	/**
	 * Any notification it receives makes the spinner re-read the supplier.
	 */
	protected final Observer modelObserver;

	public ValueSpinner(final @NotNull Binding2 dataSource, final Probe meta, Supplier<FileCell<DisplayItem>> valueProvider,	Consumer<FileCell<DisplayItem>> valueConsumer) {
		super();
		this.valueSupplier = valueProvider;
		this.valueConsumer = valueConsumer;
		this.dataSource = dataSource;
		modelObserver = this::onModelChanged;
		// setModel makes JSpinner install the editor returned by createEditor, so a ValueEditor is
		// in place before meta.attach and refresh call getEditor.
		this.setModel(new SpinnerValueModel(this));
		this.setEnabled(meta.mode != AccessMode.READ_ONLY);
		meta.attach(this.getEditor());
		// The first value comes from the supplier without notifying the consumer.
		refresh();
		this.addAncestorListener(new AncestorForwarder(this));
	}

	public void refresh() {
		applyValue(valueSupplier.get(), false);
	}

	private void onModelChanged(Observable o, Object arg) {
		refresh();
	}

	@Override
	protected JComponent createEditor(SpinnerModel model) {
		return new ValueEditor(this, this);
	}

	public JTextField getEditorField() {
		final JComponent jc = getEditor();
		// Handles both the stock editor and ValueEditor, which is itself the text field, and
		// returns null for any other editor.
		if (jc instanceof JSpinner.DefaultEditor) {
			return ((JSpinner.DefaultEditor)jc).getTextField();
		}
		if (jc instanceof ValueEditor) {
			return ((ValueEditor)jc);
		}
		return null;
	}

	@Override
	public void setValue(Object value) {
		int level = LayoutBase.getDebugLevel();
		if (value instanceof FileCell<?>) {
			this.applyValue((FileCell<DisplayItem>) value, true);
			if (level != 0) return;
		}
		Log.LOGGER.error(errorKey, value);
	}
	
	public FileCell<DisplayItem> getCurrentValue() {
		return (getModel() instanceof SpinnerValueModel mi) ? mi.currentValue : null;
	}
	
	public void applyValue(FileCell<DisplayItem> value, boolean broadcast) {
		// The consumer hears only non-null values that differ, by equals, from the model's current
		// value, so applying the same value again is silent.
		if (broadcast && (value != null) && !value.equals(getCurrentValue())) valueConsumer.accept(value);
		super.setValue(value);
		if (isVisible()) {
			// The caret is read before refreshText rewrites the text, so that the selection can be
			// placed back at the same spot while editing and not locked.
			final int last = getEditor().caretPosition();
			getEditor().refreshText();
			if (editing && (!locked)) getEditor().selectRange(last, +1);
		}
	}

	final double getScale() {
		int level = LayoutBase.getDebugLevel();
		int point = getEditor().caretPosition();
		if (point < 0) {
			double scale = 1.0 / MathUtil.powerOfTen(-point);
			if (level != 0) return scale;
		}
		return MathUtil.powerOfTen(point);
	}

	void setScaledValue(double digit) {
		try {
			SpinnerValueModel model;
			// updating stays true for the whole step and is cleared in the finally block even if
			// stepValue or setValue throws.
			updating = true;
			if ((model = getNumberModel()) != null) setValue(model.stepValue(digit));
		} finally {
			updating = false;
		}	
	}

	/**
	 * Gives the index of the locale's decimal separator, or the text length if there is none. With
	 * a period separator, "12.5" gives 2 and "125" gives 3.
	 */
	private static int decimalIndex(String text) {
		final int point = text.indexOf(DecimalFormatSymbols.getInstance(LocaleSettings.getLocale()).getDecimalSeparator());
		return (point == -1) ? text.length() : point;
	}

	final SpinnerValueModel getNumberModel() {
		final SpinnerModel model = getModel();
		// For any other model type this returns null, which makes setScaledValue do nothing.
		return ((model instanceof SpinnerValueModel) ? ((SpinnerValueModel)model): null);
	}
	
	private static final String errorKey;

	// decodes the packed message key
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0)
		do {
			int mask;
			switch (index % 7) {
				case 0: mask = 104; break;
				case 1: mask = 89; break;
				case 2: mask = 16; break;
				case 3: mask = 52; break;
				case 4: mask = 93; break;
				case 5: mask = 50; break;
				default: mask = 55; break;
			}
			chars[index] = (char) (chars[index] ^ (26 ^ mask));
			index++;
		} while (index < chars.length);
		errorKey = new String(chars).intern();
	}

	@Override
	public ValueEditor getEditor() {
		return (ValueEditor) super.getEditor();
	}

	public void refreshDisplay() {
		// Skips reloading from the supplier during a step or an edit, but still redraws the text
		// while the spinner is visible.
		if (!updating && !editing) refresh();
		if (isVisible()) getEditor().refreshText();
	}

	public void commitText() {
		getEditor().commitText();
	}

	/** Steps the value by the given number of units of the digit at the caret. */
	public void step(double steps) {
		setScaledValue(steps);
	}

	/** The model, which remembers the value from before the edit. */
	public SpinnerValueModel getEditState() {
		return getNumberModel();
	}
	
}
