package unnamed;

import java.util.Locale;

/**
 * Names one property of an object (a drawing flag, an axis, a column, a
 * binding...): its name, the kind of its value and its label. Keys of different
 * kinds are told apart with {@link #as(Class)}.
 */
public interface Key {

    /** The name of the property (constant names for enum keys). */
    String name();

    /** The kind of the property's value; keys that don't tell have values of unknown kind. */
    default Model getKind() {
        return Model.UNKNOWN;
    }

    default Model getModel() {
        return getKind();
    }

    /** The label of the property, looked up under its kind's and name's key. */
    default LocalizedText getLabel() {
        // The name FLAG_COLOR, for one, gives the key property.flag_color; lower-cased with
        // Locale.ROOT.
        return new LocalizedText("property." + name().toLowerCase(Locale.ROOT));
    }

    /** The text put before the property's value where it is shown or copied. */
    default String getPrefix() {
        return getLabel().toString();
    }

    /** This key as a key of the given kind, or null when it is of another kind. */
    default <K> K as(Class<K> kind) {
        // Checked first, so a key of another kind yields null instead of a ClassCastException.
        return kind.isInstance(this) ? kind.cast(this) : null;
    }

    /**
     * asType, find and unwrap all do the same as as.
     */
    default <K> K asType(Class<K> kind) {
        return as(kind);
    }

    default <K> K find(Class<K> kind) {
        return as(kind);
    }

    default <K> K unwrap(Class<K> kind) {
        return as(kind);
    }
}
