package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The text field of a {@link ValueSpinner}. The arrow keys step the digit left of the caret
 * (see {@link SpinnerKeyListener}), so the caret is told as the power of ten of that digit.
 */
public class ValueEditor extends JTextField {

    private static final long serialVersionUID = 1L;

    private final ValueSpinner input;

    public ValueEditor(ValueSpinner input, JComponent owner) {
        super(10);
        this.input = input;
        setFont(owner.getFont());
        setHorizontalAlignment(JTextField.RIGHT);
        addKeyListener(new SpinnerKeyListener(this));
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // The spinner is marked as being edited while the field has focus.
                input.editing = true;
            }

            @Override
            public void focusLost(FocusEvent e) {
                // The text is committed before the flag is cleared, so the commit still runs while
                // the spinner counts as being edited.
                commitText();
                input.editing = false;
            }
        });
        // Enter commits as well. Enter followed by a focus loss commits twice.
        addActionListener(e -> commitText());
    }

    /** The spinner the editor belongs to. */
    public static ValueSpinner getInput(ValueEditor editor) {
        return editor.input;
    }

    /**
     * The index of the locale's decimal separator. Without one, the end of the leading run of
     * digits and minus signs: "-12 m" gives 3.
     */
    private int decimalIndex() {
        String text = getText();
        char separator = DecimalFormatSymbols.getInstance(LocaleSettings.getLocale()).getDecimalSeparator();
        int point = text.indexOf(separator);
        if (point != -1) {
            return point;
        }
        int end = 0;
        while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '-')) {
            end++;
        }
        return end;
    }

    /** The power of ten of the digit at the caret: 0 for the units, negative for decimals. */
    public int caretPosition() {
        int caret = getCaretPosition();
        int point = decimalIndex();
        // For "123.45" (point 3): caret 0 gives 2, carets 2 and 3 give 0, caret 4 gives -1 and
        // caret 5 gives -2.
        return caret <= point ? Math.max(point - caret - 1, 0) : point - caret;
    }

    /** Selects {@code count} characters from the digit with the given power of ten. */
    public void selectRange(int exponent, int count) {
        int point = decimalIndex();
        // The inverse of caretPosition: exponent 2 starts at 0, exponent 0 at 2, and exponent -1
        // at 4. The start is clamped into the text.
        int start = exponent >= 0 ? point - 1 - exponent : point - exponent;
        int length = getText().length();
        start = Math.max(0, Math.min(start, length));
        select(start, Math.min(start + count, length));
    }

    /** Shows the spinner's current value. */
    public void refreshText() {
        FileCell<DisplayItem> value = input.getCurrentValue();
        setText(value == null ? "" : value.getDisplayText());
    }

    /** Reads the number typed and gives it to the spinner, in the unit of its current value. */
    public void commitText() {
        ParsePosition pos = new ParsePosition(0);
        // Parsing with a position throws nothing and stops at the first character that is not part
        // of a number: "12.5 m" gives 12.5. Text with no number restores the shown value.
        Number number = NumberFormat.getNumberInstance(LocaleSettings.getLocale()).parse(getText().trim(), pos);
        if (number == null) {
            refreshText();
            return;
        }
        FileCell<DisplayItem> current = input.getCurrentValue();
        // Keeps the unit of the current value; with no current value the unit is null.
        input.applyValue(new FileCell<>(current == null ? null : current.getUnit(), number), true);
    }
}
