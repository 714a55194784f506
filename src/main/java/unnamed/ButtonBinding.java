/*
 * Binds a property that holds a ButtonFactory to a Swing button. The owner's style factory builds
 * the button and is also the default value. Clicking the button commits that default back to the
 * property, and values read from the property are applied to the button. Tooltip updates re-read
 * the stored value and apply it again.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

public class ButtonBinding extends ComponentBinding<ButtonFactory> {

    protected ButtonBinding(ButtonWidget owner) {
        super( owner );
        binding = owner.style;
    }

    @Override
    protected AbstractButton createComponent( ) {
        button = binding.createButton();
        button.addActionListener( this::onAction );
        AccessMode state = owner.createModel();
        // Only the ENABLED access mode enables the button; any other mode leaves it disabled.
        button.setEnabled( state == AccessMode.ENABLED );
        return button;
    }

    @Override
    public AbstractButton getComponent( ) {
        return (AbstractButton) super.getComponent();
    }

    @Override
    protected void applyValue( ButtonFactory value ) {
        if( value != null ) {
            value.applyTo( button );
        }
    }

    @Override
    protected ButtonFactory readValue( ) {
        // A raw value of any other type, or null, reads as null, which applyValue then ignores.
        Object raw = getRawValue( );
        if( raw instanceof ButtonFactory ) {
            return (ButtonFactory) raw;
        }
        return null;
    }

    @Override
    @Deprecated
    protected void updateTooltip( TypedValue2 event ) {
        super.updateTooltip( event );
        setValue( readValue( ) );
    }

    @Override
    public ButtonFactory getDefaultValue( ) {
        return binding;
    }

    private void onAction( ActionEvent event ) {
        if( event.getSource() == button ) {
            refresh( );
        }
    }

    @Override
    protected String getStringValue( ) {
        if( binding == null ) {
            return super.getStringValue();
        }
        if( !CollectionUtils.isMissing( binding.description ) ) {
            return binding.description.toString( );
        }
        return super.getStringValue();
    }

    private AbstractButton button;
    private ButtonFactory binding;
}
