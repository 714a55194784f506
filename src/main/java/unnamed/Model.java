package unnamed;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.Collection;

/**
 * The kind of a property value: decides which editor shows it and which values
 * it takes.
 */
public enum Model {
    NONE(Object.class),
    EMPTY(Object.class),
    UNKNOWN(Object.class),
    BOOLEAN(Boolean.class),
    BUTTON(Object.class),
    INTEGER(Number.class),
    PERCENTAGE(Number.class),
    LENGTH(Number.class),
    LENGTH_SMALL(Number.class),
    PIPE_DIAM(Number.class),
    SURFACE(Number.class),
    VOLUME(Number.class),
    ANGLE(Number.class),
    SCALE(Number.class),
    TIME(Number.class),
    STRING(CharSequence.class),
    STRING_LOG(CharSequence.class),
    STRING_MULTILINE(CharSequence.class),
    PATH(Object.class),
    HYPERPATH(Object.class),
    COLOR(Color.class),
    ENUMERATION(Enum.class),
    POSITION3(Object.class),
    POSITION3_INVARIANT(Object.class),
    DIRECTION3(Object.class),
    DIRECTION3_INVARIANT(Object.class),
    DISPLACEMENT3(Object.class),
    DISPLACEMENT3_INVARIANT(Object.class),
    DISPLACEMENT3_LITERAL(Object.class),
    DISPLACEMENT2_LITERAL(Object.class),
    ANGLE3(Object.class),
    ANGLE3_INVARIANT(Object.class),
    TUPLE2_LITERAL(Object.class),
    TUPLE2_INT(Object.class),
    TUPLE3_LITERAL(Object.class),
    QUATERNION(Object.class),
    MATRIX3(Object.class),
    MATRIX4(Object.class),
    PIVOT(Object.class),
    CAMPAIGN_LIST(Collection.class),
    GENERIC_LIST(Collection.class),
    PROVIDER_LIST(Collection.class),
    SCALAR_LIST(Collection.class),
    VERTEX_LIST(Collection.class);

    private final Class<?> valueType;

    Model(Class<?> valueType) {
        this.valueType = valueType;
    }

    public Class<?> getValueType() {
        return valueType;
    }

    /** Whether a value may be set for a property of this kind. */
    public <T> boolean isValid(T value) {
        if (value == null) {
            // Only the kinds that carry no value of their own accept null; every other kind
            // refuses it.
            return this == NONE || this == EMPTY || this == UNKNOWN || this == BUTTON;
        }
        // The path kinds have Object as value type, so they are checked here: a Path, a File or a
        // text naming one is accepted.
        if (this == PATH || this == HYPERPATH) {
            return value instanceof Path || value instanceof File || value instanceof CharSequence;
        }
        // Number kinds take any Number subclass, e.g. an Integer or a Double for LENGTH; the list
        // kinds take any Collection.
        return valueType.isInstance(value);
    }

    /**
     * An item showing the value of the key (read only) with a button for the action beside it; the button's
     * tooltip is the value as the formatter writes it.
     */
    public static ComponentSource createItem(LocalizedText label, Key key, Key action, BindingFactory factory,
            ValueFormatter formatter) {
        // The field is read only: it shows the value, and the action beside it is the button.
        ComponentHandler field = new ComponentHandler(label, null, AccessMode.READ_ONLY, javax.swing.JTextField.class);
        // A null formatter leaves the tooltip empty instead of failing.
        ButtonFactory button = new ButtonFactory(LocalizedText.EMPTY, formatter != null ? formatter.text(key) : "",
                null, 16, AccessMode.ENABLED, null, javax.swing.JButton.class);
        return new ComponentContext(label, key, action, factory, UiStyles.createDefaultSpec(), field, button);
    }
}
