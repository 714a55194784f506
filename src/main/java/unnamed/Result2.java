package unnamed;

/**
 * A {@link ComponentBinding} under the names the form editors use: a new value reaches the
 * editor through {@link #pushValue(Object)}, typed text becomes a value through
 * {@link #parseValue(String)}, and the tip follows a {@link TypedValue2}.
 */
public abstract class Result2<T> extends ComponentBinding<T> {

    protected Result2(BaseWidget owner) {
        super(owner);
    }

    @Override
    protected void applyValue(T value) {
        // Every value the binding applies goes through pushValue, so subclasses override that
        // method.
        pushValue(value);
    }

    /** Shows a new value: by default the tip and the enabled state follow the bound value. */
    public void pushValue(T value) {
        // This calls the super method, so an override of updateTooltip is not reached from here.
        super.updateTooltip((TypedValue2) null);
    }

    /** The value the typed text stands for; the text itself by default. */
    Object parseValue(String text) {
        return text;
    }

    /** The tip and the enabled state follow the bound value. */
    protected void updateTooltip(TypedValue2 holder) {
        // The holder passed in is ignored; null is always handed up.
        super.updateTooltip((TypedValue2) null);
    }
}
