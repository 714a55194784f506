package unnamed;

/** The change of one property value: the key of the property and its new value. */
public class TypedValue2 {

    private final Key key;
    private final Object value;

    public TypedValue2(Key key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Key getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /** The new value as the given type, or null when it is of another type. */
    public <T> T getValue(Class<T> type) {
        // A null value never matches, so it gives null. A primitive class such as int.class never
        // matches a boxed value either.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
