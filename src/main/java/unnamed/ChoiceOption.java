package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * A property whose value is picked from a list of choices, edited with a combo box; the choices
 * are asked for anew each time the box is filled and are shown through the given text function.
 */
public class ChoiceOption<T> extends LabelledWidget {
    private final Supplier<T[]> choices;
    private final Function<T, String> formatter;

    public ChoiceOption(LocalizedText messages, Key key, @NotNull Context3 ctx, Supplier<T[]> choices,
            Function<T, String> formatter, LayoutSpec spec) {
        super(messages, key, ctx, spec);
        this.choices = choices;
        this.formatter = formatter;
    }

    /** The values to choose from now; none when there is nothing to choose. */
    public Object[] getChoices() {
        // The supplier is asked on every call, so the choices may change; a null supplier or array
        // gives an empty array.
        T[] values = choices == null ? null : choices.get();
        return values == null ? new Object[0] : values;
    }

    /** The text a choice is shown with. */
    public String format(T value) {
        if (value == null) {
            return "";
        }
        // The formatter never sees null; with no formatter, toString is used.
        return formatter != null ? formatter.apply(value) : value.toString();
    }

    @Override
    public JComponent createComponent() {
        return new ComboSelectField<>(this).getComponent();
    }
}
