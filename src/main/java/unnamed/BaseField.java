package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A field bound to a property of its widget's target: the value shown is the one
 * {@link #getValue()} reads from the target.
 */
abstract class BaseField<T> extends ComponentBinding<T> {

    /** The actions {@link #performAction} knows: copy the value, paste one, set the edited one again. */
    public static final int ACTION_COPY = 0, ACTION_PASTE = 1, ACTION_COMMIT = 2;

    /** The widget the field edits (its owner). */
    protected final BaseWidget option;
    /** The text shown instead of the editor while the property is read-only; made on first need. */
    protected JComponent readOnlyComponent;
    /** The label placed beside the field by its panel; null when it has none. */
    protected JComponent label;

    protected BaseField( BaseWidget owner ) {
        super( owner );
        // The same widget as the owner given to the superclass, kept under the field's own name.
        this.option = owner;
    }

    /** The value of the property, converted to the type of the field. */
    protected abstract T getValue( );

    /** The value the editor holds now. */
    public abstract T getEditorValue( );

    @Override
    protected T readValue( ) {
        return getValue( );
    }

    /** The edited value is the one the field stands for. */
    @Override
    public T getDefaultValue( ) {
        // The default follows the editor, so it changes with every edit.
        return getEditorValue( );
    }

    protected BaseWidget getModel( ) {
        return option;
    }

    /** A read-only text of the value; the fields give their editors by overriding {@link #getComponent()}. */
    @Override
    protected JComponent createComponent( ) {
        // String.valueOf shows a null value as the text "null".
        JTextField text = new JTextField( String.valueOf( get( ) ) );
        text.setEditable( false );
        return text;
    }

    public JComponent getView( ) {
        return getComponent( );
    }

    protected AccessMode getAccessMode( ) {
        return getState( );
    }

    /** The widget's text, for messages. */
    protected String getDisplayName( ) {
        return getSafeValue( ).toString( );
    }

    protected String getToolTip( ) {
        return getStringValue( );
    }

    /** Shows the state of the property anew: the tooltip and whether the field is enabled. */
    @Deprecated
    protected void refresh( TypedValue2 model ) {
        updateTooltip( model );
    }

    /** Writes the value to the property (when it is valid for it). */
    protected void updateValue( T value ) {
        commitValue( value );
    }

    /** The editor changed: its value is written to the property. */
    protected void onEditorChanged( ) {
        // Every editor change is written at once, with no separate confirm step.
        updateValue( getEditorValue( ) );
    }

    /** Gives the component of the field the field's pop-up menu. */
    protected void registerComponent( JComponent component ) {
        installListeners( component );
    }

    /** The entries of the field's pop-up menu; the fields add theirs. */
    public List<MenuEntry> getActions( ) {
        // A new list on each call, so the fields can add their entries to it.
        return new ArrayList<>( );
    }

    @Override
    public List<MenuEntry> getChildren( ) {
        return getActions( );
    }

    /** Runs one of the actions {@link #ACTION_COPY}, {@link #ACTION_PASTE}, {@link #ACTION_COMMIT}. */
    protected void performAction( int action ) {
        switch( action ) {
            case ACTION_COPY:
                // The action code itself is passed on to the copy.
                copyToClipboard( action );
                break;
            case ACTION_PASTE:
                pasteFromClipboard( );
                break;
            case ACTION_COMMIT:
                refresh( );
                break;
            default:
                // An unknown code is only logged, and nothing else happens.
                Log.LOGGER.warn( "unknown field action " + action );
        }
    }
}
