package unnamed;

/**
 * A field bound to a property of its widget's target: the value shown is the one
 * {@link #getValue()} reads from the target.
 */
abstract class BaseField<T> extends ComponentBinding<T> {

    protected BaseField( BaseWidget owner ) {
        super( owner );
    }

    /** The value of the property, converted to the type of the field. */
    protected abstract T getValue( );

    @Override
    protected T readValue( ) {
        return getValue( );
    }
}
