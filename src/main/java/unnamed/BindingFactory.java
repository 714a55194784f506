package unnamed;

import java.util.Observer;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Something whose values can be shown and edited through bound components
 * (settings panels, overlays, textures). Also makes the bindings of single
 * values: a value kind, a name, a getter, a setter and a state function.
 */
public interface BindingFactory extends Context3 {

    /** Key of the empty placeholder item of a settings panel. */
    Key EMPTY_KEY = new Binding<Object, Object, Object>(Model.EMPTY, "", o -> null, null, null);

    /** The name of this object as shown above its settings. */
    default String getName() {
        return getClass().getSimpleName();
    }

    /** The items (one bound component each) that show the values of this object. */
    default ComponentSource[] getOptions() {
        return new ComponentSource[0];
    }

    /** The keys of the values this object has. */
    default Stream<Key> getOptionKeys() {
        return Stream.empty();
    }

    /** The value for a key; null for a key this object has no value for. */
    default Object getValue(Key key) {
        return null;
    }

    /**
     * fetch, getProperty and lookup all end in getValue, so overriding getValue alone answers all
     * three.
     */
    default Object fetch(Key key) {
        return getValue(key);
    }

    default Object getProperty(Key key) {
        return getValue(key);
    }

    /** The value for a key as text; null when there is none. */
    default String getPropertyString(Key key) {
        Object value = getValue(key);
        return value == null ? null : value.toString();
    }

    /**
     * store and setPropertyChecked both end in setValue; an object that doesn't override it keeps
     * the false default and stores nothing.
     */
    default boolean store(Key key, Object value, boolean adjusting) {
        return setValue(key, value, adjusting);
    }

    /** Sets the value for a key; false when this object keeps no value for that key. */
    default boolean setValue(Key key, Object value, boolean adjusting) {
        return false;
    }

    /** Whether the value for a key can be edited: keys this object has are enabled, others hidden. */
    default AccessMode getState(Key key, Object value) {
        // Scans the option keys on every call; a key not among them is hidden, whatever the value.
        return getOptionKeys().anyMatch(k -> k.equals(key)) ? AccessMode.ENABLED : AccessMode.HIDDEN;
    }

    /** Asks to be told when the value for a key changes (objects whose values never change tell nobody). */
    default void addObserver(Key key, Observer observer) {
    }

    default void removeObserver(Key key, Observer observer) {
    }

    /** The name of this object as shown to the user. */
    default String getDisplayName() {
        return getName();
    }

    /** The keys of all values of this object, the ones it shows and any others it keeps. */
    default Stream<Key> streamProperties() {
        return getOptionKeys();
    }

    default Object lookup(Key key) {
        return getValue(key);
    }

    /** Tells the observers of the key that its value changed; objects without observers tell nobody. */
    default void setProperty(Key key, Object value) {
    }

    /** The value for a key as text for the given column header. */
    default String getPropertyText(Key key, Header header) {
        return getPropertyString(key);
    }

    /** Sets the value for a key; false when this object keeps no value for that key. */
    default boolean setPropertyChecked(Key key, Object value, boolean adjusting) {
        return setValue(key, value, adjusting);
    }

    default AccessMode getPropertyState(Key key, Object value) {
        return getState(key, value);
    }

    /** Adds the actions this object offers to the group; false when it offers none. */
    default boolean visit(ActionGroup group) {
        return false;
    }

    /** A component showing this object; by default the object itself when it is one. */
    default JComponent getView() {
        // Anything that is not itself a component is shown as a label holding its summary.
        return this instanceof JComponent ? (JComponent) this : new JLabel(getSummary());
    }

    /** A one-line description of this object for reports. */
    default String getSummary() {
        return getName() + ": " + this;
    }

    /**
     * create and bind build the same Binding; get needs the getter, while setter and state may be
     * null.
     */
    static <O, V, S> Binding<O, V, S> create(Model model, String name, Function<O, V> getter,
            BiConsumer<O, V> setter, Function<O, S> state) {
        return new Binding<>(model, name, getter, setter, state);
    }

    static <O, V, S> Binding<O, V, S> bind(Model model, String name, Function<O, V> getter,
            BiConsumer<O, V> setter, Function<O, S> state) {
        return new Binding<>(model, name, getter, setter, state);
    }

    /** The properties every described model element has. */
    enum Property implements Key {
        /**
         * Each constant carries the Model that getKind returns; COMMENT is the only multi-line
         * text.
         */
        COMMENT(Model.STRING_MULTILINE),
        CREATOR(Model.STRING),
        DATE_CREATED(Model.STRING),
        DATE_MOD(Model.STRING),
        EXPORT(Model.BOOLEAN),
        ICON(Model.UNKNOWN),
        LOCKED(Model.BOOLEAN),
        MOD_BY(Model.STRING),
        NAME(Model.STRING),
        SHOWCOMMENT(Model.BOOLEAN),
        TYPE_MS(Model.STRING),
        VERSION_SOFT(Model.STRING);

        private final Model kind;

        Property(Model kind) {
            this.kind = kind;
        }

        @Override
        public Model getKind() {
            return kind;
        }
    }

    /** One bound value: reads, writes and tells the state of the value on an owner. */
    class Binding<O, V, S> implements Key {
        public final Model model;
        public final String name;
        private final Function<O, V> getter;
        private final BiConsumer<O, V> setter;
        private final Function<O, S> state;

        public Binding(Model model, String name, Function<O, V> getter, BiConsumer<O, V> setter,
                Function<O, S> state) {
            this.model = model;
            this.name = name;
            this.getter = getter;
            this.setter = setter;
            this.state = state;
        }

        public V get(O owner) {
            return getter.apply(owner);
        }

        public void set(O owner, V value) {
            // Without a setter the binding is read-only and writes are dropped without notice.
            if (setter != null) {
                setter.accept(owner, value);
            }
        }

        public S getState(O owner) {
            // No state function means a null state, not a default one.
            return state == null ? null : state.apply(owner);
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public Model getKind() {
            return model;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
