package unnamed;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

abstract class ComponentBinding<T> implements Consumer<T>, Supplier<T> {
    private JComponent component;
    public static final String clipboardLabel;
    protected JComponent view;
    public static final String fallbackLabel;

    protected boolean isBusy() {
        return busy.get();
    }

    private AtomicBoolean busy = new AtomicBoolean( false );

    protected void setBusy( boolean set ) {
        busy.set( set );
    }

    public final BindingFactory getValueAccessor() {
        return (BindingFactory) owner.getProvider();
    }

    protected BaseWidget getOwner() {
        return owner;
    }
    protected ComponentBinding( @NotNull BaseWidget owner ) {
        if( owner == null ) {
            throw new IllegalArgumentException(
                    strings[10] );
        }
        this.owner = owner;
    }

    @Deprecated
    protected void updateTooltip( TypedValue2 event ) {
        String text = getStringValue();
        JComponent c = getComponent();
        c.setToolTipText( CollectionUtils.isBlank( text ) ? null : text );
        boolean disabled = getState() != AccessMode.ENABLED;
        getComponent().setEnabled( !disabled );
    }

    public JComponent getComponent() {
        if( component == null ) {
            component = createComponent();
            editable watcher = new editable( this );
            component.addAncestorListener( watcher );
            component.addComponentListener( watcher );
            updateTooltip( null );
        }
        return component;
    }

    protected abstract JComponent createComponent();

    String formatIndex( int index ) {
        return new StringBuilder( strings[5] ).append( index ).toString();
    }

    protected LayoutBase createLayout() {
        return new MigLayoutProvider();
    }

    protected final Model getConverter() {
        return owner.getType();
    }

    protected final Key getProperty() {
        return owner.getLayout();
    }


    @NotNull
    protected LocalizedText getSafeValue( ) {
        LocalizedText value = getOwner().getContext();
        if( CollectionUtils.isUnset( value, false ) ) {
            return LocalizedText.EMPTY;
        }
        return value;
    }

    protected String getStringValue( ) {
        LocalizedText value = getOwner().copyContext( );
        if( CollectionUtils.isUnset( value, true ) ) {
            return null;
        }
        return value.toString( );
    }

    protected abstract void applyValue( T value );

    @Override
    public final void accept( T value ) {
        setValue( value );
    }

    public final synchronized void setValue( T value ) {
        if( isBusy() ) {
            return;
        }
        try {
            setBusy( true );
            applyValue( convert( value ) );
        } finally {
            setBusy( false );
        }
    }

    @Override
    public final T get( ) {
        return readValue( );
    }

    protected abstract T readValue( );

    public abstract T getDefaultValue( );

    protected final Object getRawValue( ) {
        return getValueAccessor().getValue( getProperty() );
    }

    T convert( T value ) {
        return value;
    }

    Object convertBack( T value ) {
        return value;
    }

    protected final void refresh( ) {
        commitValue( getDefaultValue() );
    }

    protected final synchronized void commitValue( T value ) {
        int dbgLevel = LayoutBase.getDebugLevel();
        if( isBusy() ) {
            return;
        }
        try {
            setBusy( true );
            Model annotator = getConverter();
            if( annotator.isValid( value ) ) {
                Key layout = getProperty();
                BindingFactory provider = getValueAccessor();
                if( CollectionUtils.equalValues( provider.getValue( layout ),
                        value ) ) {
                    return;
                }
                Object converted = convertBack( value );
                provider.setValue( getProperty(),
                        converted, true );
                if( dbgLevel != 0 ) {
                    return;
                }
            }
            Log.LOGGER.error( new StringBuilder(
                    strings[1] ).append(
                    owner.getLayout() ).append(
                    strings[6] ).append(
                    getConverter() ).append(
                    strings[2] ).append(
                    value ).toString() );
        } catch( Exception | Error exc ) {
            Log.LOGGER.error( Log.describe( exc,
                    new StringBuilder(
                            strings[3] ).append(
                            owner.getLayout() ).append(
                            strings[0] ).toString() ) );
        } finally {
            setBusy( false );
        }
    }

    protected AccessMode getState( ) {
        return owner.createModel();
    }


    protected void installListeners( Component component ) {
        component.removeMouseListener( mouseHandler );
        component.addMouseListener( mouseHandler );
    }

    /**
     * @return true if popup is created
     */
    protected final boolean handleDrop( PopupEvent event ) {
        Log.LOGGER.debug( strings[7] );
        int debugLevel = LayoutBase.checkDebug();
        List<ComponentBinding> components = event.getBindings();
        List<MenuEntry> items = new ArrayList<>();
        Iterator<ComponentBinding> iterator = components.iterator();
        boolean isExpanded = debugLevel == 0;
        while( true ) {
            if( isExpanded ) {
                if( !iterator.hasNext() ) break;
                isExpanded = false;
                continue;
            }
            List<MenuEntry> entries = ( iterator.next() ).getChildren();
            if( entries != null ) {
                items.addAll( entries );
                isExpanded = true;
            } else {
                isExpanded = true;
            }
        }
        if( items.isEmpty() ) {
            return false;
        }
        PopupDisplay popup = new PopupDisplay( event.getComponent(),
                items, event.getPoint() );
        popup.open();
        return true;
    }

    public List<MenuEntry> getChildren( ) {
        return new ArrayList<>( 0 );
    }

    protected void copyToClipboard( int event ) {
        Object value = getValueAccessor().getValue( getProperty() );
        StringSelection selection = new StringSelection( String.format( strings[9],
                value ) );
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents( selection,
                null );
    }

    protected boolean pasteFromClipboard( ) {
        String value = (String) ClipboardHelper.read( DataFlavor.stringFlavor );
        boolean result = getValueAccessor().setValue( getProperty(),
                value, true );
        if( !result ) {
            Log.LOGGER.error( strings[4] );
        }
        return result;
    }

    protected final MouseListener mouseHandler = new PopupTriggerForwarder( this );
    @NotNull
    protected final BaseWidget owner;
    final Observer observer = ( obs, value ) -> updateTooltip( null );
    private static final String[] strings;

    static {
        // decodes the packed string table
        String[] temp = new String[12];
        int offset = 0;
        String packed = "";
        int strLen = packed.length();
        int step = '\u0003';
        int pos = -1;
        java.util.Arrays.fill(temp, "");
        label39:
        while (true) {
            if (packed.length() == 0) { strings = temp; fallbackLabel = temp[11]; clipboardLabel = temp[8]; break; }
            int k = 24;
            pos++;
            String chunk = packed.substring(pos, pos + step);
            int mode = -1;

            while (true) {
                char[] symbols = chunk.toCharArray();
                int n = symbols.length;
                int i = 0;
                boolean flag3 = n > 1;

                while (true) {
                    if (flag3) {
                        if (n <= i) {
                            String var = (new String(symbols)).intern();
                            switch (mode) {
                                case 0:
                                    temp[offset++] = var;
                                    if ((pos += step) < strLen) {
                                        step = packed.charAt(pos);
                                        break;
                                    }

                                    strings = temp;
                                    String[] strings1 = ComponentBinding.strings;
                                    fallbackLabel = strings1[11];
                                    clipboardLabel = strings1[8];
                                    break label39;
                                default:
                                    temp[offset++] = var;
                                    if ((pos += step) < strLen) {
                                        step = packed.charAt(pos);

                                        continue label39;
                                    }

                                    packed = "";
                                    strLen = packed.length();
                                    step = 44;
                                    pos = -1;
                                    break;
                            }
                            k = 50;
                            ++pos;
                            chunk = packed.substring(pos, pos + step);
                            mode = 0;
                            break;
                        }
                        flag3 = false;
                        continue;
                    }

                    int j = i;
                    while (true) {
                        symbols[j] = (char) (symbols[j] ^ (k ^ (new int[]{
                                17, 29, 56, 85, 112, 43, 42
                        })[i % 7]));
                        ++i;

                        if (k != 0) {
                            flag3 = true;
                            break;
                        }
                        j = k;
                    }
                }
            }
        }
    }
}
