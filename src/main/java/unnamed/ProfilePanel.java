/*
 * A Swing panel with three toggle buttons, each paired with a read-only text field, plus an icon
 * button that opens an item-list dialog and a combo box of ComboItem values. Toggle clicks go
 * through onToggleClicked, which writes the show flags of the shared ConstraintDrawer and restyles
 * the paired field. refreshState goes the other way, copying the drawer's flags back onto the
 * toggles. Both methods keep the same rule: a toggle is disabled while the other two are selected.
 * Layout constraints and font names come from the static strings table, which the static
 * initializer fills before any instance exists.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ProfilePanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    
	/**
	 * Highlight colours for the first, second and third fields, in that order; gray is used only
	 * for the default one-pixel frame.
	 */
	private static final Color colorRed;
    private static final Color colorGreen;
    private static final Color colorBlue;
    private static final Color colorGray;
    
    /**
     * matteBorder is the resting frame of every field; emptyBorder is the zero-inset outer layer
     * of each compound border built here.
     */
    private static final Border matteBorder;
    private static final Border emptyBorder;
    
    private static final Font plainFont;
    private static final Font boldFont;


	/**
	 * Builds the components in order: toggles into togglePanel, then buttonPanel with the icon
	 * button and combo box, then the fields, and togglePanel goes into this panel last. Any
	 * exception is only logged, so a failure partway leaves the later component fields null.
	 */
	public ProfilePanel( AbstractUi ctx )
	{
	    settings = AppContext2.getScaleOptions();
        this.ctx = ctx;
        try
        {
            setLayout( new MigLayout( strings[6], strings[21], strings[18] ) );
            // Fixed preferred size of 465 by 48 pixels.
            setPreferredSize( new Dimension( 465, 48 ) );

            togglePanel = new JPanel();
            togglePanel.setLayout( new MigLayout( strings[24], strings[22], strings[20] ) );

            String defaultViewHint = strings[30];
            List topp = ButtonFactory.iconPaths( strings[0],  strings[16] );
            // Each toggle uses its own icon paths, the shared hint and icon size 20; all three
            // route clicks to onToggleClicked with themselves as the source.
            firstToggle = ButtonFactory.createToggleButton( LocalizedText.EMPTY, topp, defaultViewHint, new LocalizedText(strings[25], ""), 20, true );
            firstToggle.addActionListener( ev -> onToggleClicked( firstToggle ) );
            togglePanel.add( firstToggle, strings[14] );

            List side = ButtonFactory.iconPaths(strings[34], strings[19]);
            secondToggle = ButtonFactory.createToggleButton( LocalizedText.EMPTY, side, defaultViewHint, new LocalizedText(strings[33], ""), 20, true );
            secondToggle.addActionListener( ev -> onToggleClicked( secondToggle ) );
            togglePanel.add( secondToggle, strings[8] );

            List botm = ButtonFactory.iconPaths( strings[3],  strings[13] );
            thirdToggle = ButtonFactory.createToggleButton( LocalizedText.EMPTY,  botm, defaultViewHint, new LocalizedText(strings[33], ""), 20, true );
            thirdToggle.addActionListener( ev -> onToggleClicked( thirdToggle ) );
            togglePanel.add( thirdToggle, strings[28] );
            
            buttonPanel = new JPanel();
            add( buttonPanel, strings[4] );
            buttonPanel.setLayout( new MigLayout( "", strings[31], strings[27] ) );
            {
                String resourcePath = strings[12];
                iconButton = new JButton();
                iconButton.addActionListener( event -> showDialog() );
                iconButton.setIcon( IconLoader.loadIconFromDir( resourcePath, strings[11], 20 ) );
                iconButton.setSelectedIcon( IconLoader.loadIconFromDir( resourcePath, strings[17], 20 ) );
                iconButton.setRolloverIcon( IconLoader.loadIconFromDir( resourcePath, strings[7], 20 ) );
                buttonPanel.add( iconButton, strings[15] );
            }
            {
                comboBox = new JComboBox<>();
                comboBox.setEditable( false );
                buttonPanel.add( comboBox, strings[29] );
                comboBox.setRenderer( new ItemListRenderer() );
            }
           
            String viewHint = strings[26];
            firstField = new JTextField( viewHint );
            applyFieldStyle( firstField );
            togglePanel.add( firstField, strings[32] );
   
            secondField = new JTextField( viewHint );
            applyFieldStyle( secondField );
            togglePanel.add( secondField, strings[1] );
            
            thirdField = new JTextField( viewHint );
            applyFieldStyle( thirdField );
            togglePanel.add( thirdField, strings[2] );
   
            // The fields only display values; their look changes through applyHighlight.
            firstField.setEditable( false );
            secondField.setEditable( false );
            thirdField.setEditable( false );

            add( togglePanel, strings[23] );
        }
        catch( Exception t )
        {
            Log.LOGGER.error(t);
        }
    }
	
   /**
    * Non-null only between the dialog's creation in showDialog and the return of its showDialog
    * call, so reloadCombo refreshes the dialog only in that window.
    */
   private ItemListDialog dialog;
    public ScaleOptions getSettings()
    {
        return settings;
    }
    public void setSettings( ScaleOptions settings )
    {
        this.settings = settings;
    }
    private ScaleOptions settings;
    public JToggleButton getFirstToggle()
    {
        return firstToggle;
    }
    public JToggleButton getSecondToggle()
    {
        return secondToggle;
    }
    public JToggleButton getThirdToggle()
    {
        return thirdToggle;
    }
    public void setContext( AbstractUi ctx )
    {
        this.ctx = ctx;
    }
    /**
     * While null, refreshState and onToggleClicked return without touching the toggles or the
     * drawer.
     */
    private AbstractUi ctx = null;
    public JTextField getFirstField()
    {
        return firstField;
    }
    public JTextField getSecondField()
    {
        return secondField;
    }
    public JTextField getThirdField()
    {
        return thirdField;
    }
 
    /**
     * setSelected fires no action event, so onToggleClicked does not run: the drawer flag and the
     * field highlight stay as they were. A disabled toggle is left unchanged.
     */
    public void toggleFirst()
    {
        if( firstToggle.isEnabled() )
        {
            boolean oldValue = firstToggle.isSelected();
            firstToggle.setSelected( !oldValue );
        }
    }
    public void toggleSecond()
    {
        if( secondToggle.isEnabled() )
        {
            boolean oldValue = secondToggle.isSelected();
            secondToggle.setSelected( !oldValue );
        }
    }
    public void toggleThird()
    {
        if( thirdToggle.isEnabled() )
        {
            boolean oldValue = thirdToggle.isSelected();
            thirdToggle.setSelected( !oldValue );
        }
    }
    /**
     * Sets the toggle's label, not the paired field's text.
     */
    public void setFirstText( String v )
    {
        firstToggle.setText( v );
    }
    public void setSecondText( String v )
    {
        secondToggle.setText( v );
    }
    public void setThirdText( String v )
    {
        thirdToggle.setText( v );
    }
    private JToggleButton firstToggle;
    private JToggleButton secondToggle;
    private JToggleButton thirdToggle;
    JComboBox<ComboItem> comboBox;
    private JButton iconButton;

    /**
     * Opens the dialog on the main window's command frame and drops the reference once its
     * showDialog call returns.
     */
    private void showDialog()
    {
        CommandFrame dp = ctx.getMainWindow().getCommandFrame();
        dialog = new ItemListDialog( dp, LocalizedText.format( strings[10] ), true );
        dialog.showDialog();
        dialog = null;
    }
    private JPanel buttonPanel;
    
    private JTextField firstField;
    private JTextField secondField;
    private JTextField thirdField;

    private JPanel togglePanel;
    

    /**
     * Resting style of a field: plain font, right-aligned, and a one-pixel gray frame inside a
     * zero-inset outer border.
     */
    private void applyFieldStyle( JTextField f )
    {
        f.setFont( plainFont );
        f.setHorizontalAlignment( SwingConstants.RIGHT );
        f.setMargin( new Insets( 20, 0, 0, 30 ) );
        f.setBorder( new CompoundBorder( emptyBorder, matteBorder ) );
    }

    /**
     * Pulls state from the drawer. When it is locked, all toggles are cleared and disabled.
     * Otherwise each toggle is set from a drawer flag and its field is highlighted. Each toggle is
     * then enabled unless both others are selected. For example, with first and second selected,
     * third is disabled and the other two stay enabled.
     */
    public void refreshState()
    {
        if( ctx == null ) return;
        ConstraintDrawer cp = ConstraintDrawer.getInstance();
        if( cp.isLocked() == true )
        {
            firstToggle.setSelected( false );
            secondToggle.setSelected( false );
            thirdToggle.setSelected( false );
            
            firstToggle.setEnabled( false );
            secondToggle.setEnabled( false );
            thirdToggle.setEnabled( false );
            return;
        }
        firstToggle .setSelected( cp.showTop() );
        secondToggle.setSelected( cp.showBottom() );
        thirdToggle .setSelected( cp.showSide() );
        applyHighlight( firstField, firstToggle.isSelected(), colorRed );
        applyHighlight( secondField, secondToggle.isSelected(), colorGreen );
        applyHighlight( thirdField, thirdToggle.isSelected(), colorBlue );
        firstToggle.setEnabled( !secondToggle.isSelected() || !thirdToggle.isSelected() );
        secondToggle.setEnabled( !firstToggle.isSelected() || !thirdToggle.isSelected() );
        thirdToggle.setEnabled( !firstToggle.isSelected() || !secondToggle.isSelected() );
    }

    /**
     * Pushes a single click into the drawer. The guard is read before the ctx check. Only the
     * branch for the clicked button does work: it re-checks the enablement of the other two
     * toggles, writes that toggle's flag and restyles its field. While the drawer is locked, the
     * toggles are cleared and disabled and the method returns before any of that.
     */
    private void onToggleClicked( JToggleButton btn )
    {
        int[] guard$ = getGuard();
        if( ctx == null ) return;
        ConstraintDrawer cp = ConstraintDrawer.getInstance();
        if( cp.isLocked() == true )
        {
            firstToggle.setSelected( false );
            secondToggle.setSelected( false );
            thirdToggle.setSelected( false );
            firstToggle.setEnabled( false );
            secondToggle.setEnabled( false );
            thirdToggle.setEnabled( false );
            cp.setShowTop( false );
            cp.setShowTop( false );
            cp.setShowTop( false );
            return;
        }
        if( btn == firstToggle )
        {
            thirdToggle.setEnabled( !firstToggle.isSelected() || !secondToggle.isSelected() );
            secondToggle.setEnabled( !firstToggle.isSelected() || !thirdToggle.isSelected() );
            cp.setShowTop( firstToggle.isSelected() );
            applyHighlight( firstField, firstToggle.isSelected(), colorRed );
            // With the guard set, returning here ends the method after the matched branch, so the
            // later button comparisons are skipped.
            if( guard$ != null ) return;
        }
        if( btn == secondToggle )
        {
            thirdToggle.setEnabled( !secondToggle.isSelected() || !firstToggle.isSelected() );
            firstToggle.setEnabled( !secondToggle.isSelected() || !thirdToggle.isSelected() );
            cp.setShowSide( secondToggle.isSelected() );
            applyHighlight( secondField, secondToggle.isSelected(), colorGreen );
            if( guard$ != null ) return;
        }
        if( btn == thirdToggle )
        {
            firstToggle.setEnabled( !thirdToggle.isSelected() || !secondToggle.isSelected() );
            secondToggle.setEnabled( !thirdToggle.isSelected() || !firstToggle.isSelected() );
            cp.setShowBottom( thirdToggle.isSelected() );
            applyHighlight( thirdField, thirdToggle.isSelected(), colorBlue );
        }
    }

    /**
     * Selected fields get the bold font and a two-pixel frame in the given colour. The early
     * return keeps the plain restyle below from replacing that highlight, and it depends on the
     * guard being non-null.
     */
    private void applyHighlight( JTextField field, boolean enabled, Color color )
    {
        int[] guard$ = getGuard();
        if( enabled )
        {
            field.setFont( boldFont );
            field.setBorder( new CompoundBorder( emptyBorder, BorderFactory.createMatteBorder( 2, 2, 2, 2, color ) ) );
            if( guard$ != null ) return;
        }
        field.setFont( plainFont );
        field.setBorder( new CompoundBorder( emptyBorder, matteBorder ) );
    }

    /**
     * Loads the items into the combo box and selects the one that equals its owner's current item.
     * The ctx parameter is not read.
     */
    public void setFieldsStyle( AppContext3 ctx )
    {
        // Each call adds one more listener.
        comboBox.addActionListener( new ComboSelectionListener( this ) );
        int[] guard$ = getGuard();
        
        ComboItem[] values = AppContext4.getItems( true );
        comboBox.setModel( new DefaultComboBoxModel<>( values ) );
        
        // Stays 0 when nothing matches. With no break, the last match wins: for items A, B, C
        // where only B equals its owner's current item, index 1 is selected.
        int currentIndex = 0;
        // without a guard the first item is examined before any bounds check
        for( int i = 0; ( guard$ == null && i == 0 ) || i < comboBox.getItemCount(); i++ )
        {
            ComboItem item = comboBox.getItemAt( i );
            ComboItem exampleItem = null;
            // Items without an owner, or whose owner has no current item, never match.
            if( item.getOwner() != null )
            {
                exampleItem = item.getOwner().getCurrentItem();
            }
            if( exampleItem != null )
            {
                if( item.equals( exampleItem ) )
                {
                    currentIndex = i;
                }
            }
        }
        comboBox.setSelectedIndex( currentIndex );
    }

    /**
     * Replaces the model, refreshes an open dialog, then puts the selection back onto the
     * application's selected item.
     */
    public void reloadCombo()
    {
        ComboItem[] values = AppContext4.getItems( true );
        comboBox.setModel( new DefaultComboBoxModel<>( values ) );
        if( dialog != null ) dialog.refresh();
        selectCurrent();
    }

    /**
     * Selects the first item that the application's selected item matches. If that index is
     * already selected, it returns without setting it again. searchItem is dereferenced on each
     * pass, so it must be non-null whenever the box has items.
     */
    public void selectCurrent()
    {
        int[] guard$ = getGuard();
        ComboItem searchItem = AppContext4.getInstance().getSelectedItem();
        int selectedIndex = comboBox.getSelectedIndex();
        // without a guard the first item is examined before any bounds check
        for( int i = 0; ( guard$ == null && i == 0 ) || i < comboBox.getItemCount(); i++ )
        {
            ComboItem item = comboBox.getItemAt( i );
            boolean isEqual = searchItem.matches( item );
            if( isEqual )
            {
                if( selectedIndex == i )
                {
                    return;
                }
                comboBox.setSelectedIndex( i );
                // With the guard set, only the first match is applied.
                if( guard$ != null ) return;
            }
        }
    }
    
	public static void setGuard( int[] guard )
	{
		ProfilePanel.guard = guard;
	}
	/**
	 * Static, so every panel shares one value. The static initializer sets it to a three-element
	 * array, so getGuard is non-null unless setGuard(null) is called.
	 */
	private static int[] guard;
    public static int[] getGuard()
	{
		return guard;
	}
    
	private static final String[] strings;
    static
    {
        // 0x23 is 35 slots, one per strings index used in this class.
        String[] table = new String[0x23];
        int[] guard = new int[3];
        int index = 0;

        setGuard( guard );

        // decodes two tables of length-prefixed chunks, each xored with its own key
        String source = "";
        int sourceLength = "".length();
        int chunkSize = '\r';
        int offset = -1;
        int mix = 82;
        boolean lastTable = false;
        // Prefilling with empty strings makes any slot the loop never writes read as "" rather
        // than null.
        java.util.Arrays.fill(table, "");
        if (source.length() > 0)
        while( true )
        {
            offset++;
            // The pre-increment at the top of the loop steps past the length character, so each
            // chunk starts just after its prefix.
            char[] codes = source.substring( offset, offset + chunkSize ).toCharArray();
            int pos = 0;
            do
            {
                int salt;
                switch( pos % 7 )
                {
                    case 0:
                        salt = 35;
                        break;
                    case 1:
                        salt = 32;
                        break;
                    case 2:
                        salt = 95;
                        break;
                    case 3:
                        salt = 17;
                        break;
                    case 4:
                        salt = 70;
                        break;
                    case 5:
                        salt = 80;
                        break;
                    default:
                        salt = 42;
                        break;
                }
                // Each character is xored with mix combined with a salt that cycles through seven
                // values by position, so the key repeats every seven characters.
                codes[pos] = (char) ( codes[pos] ^ ( mix ^ salt ) );
                pos++;
            }
            while( pos < codes.length );
            table[index++] = new String( codes ).intern();

            // After a chunk, offset points at the next length character; while that is still
            // inside the source, it sets the next chunk size and the loop goes on.
            if( ( offset += chunkSize ) < sourceLength )
            {
                chunkSize = source.charAt( offset );
                continue;
            }
            if( lastTable )
            {
                break;
            }
            // When the first source runs out, the state is reset for the second source with a new
            // mix and first chunk size. lastTable makes that second pass the last one.
            source = "";
            sourceLength = "".length();
            chunkSize = '\u001d';
            offset = -1;
            mix = 123;
            lastTable = true;
        }

        strings = table;

        colorRed   = Color.RED;
        colorGreen = Color.GREEN;
        colorBlue  = Color.BLUE;
        colorGray  = Color.GRAY;
        matteBorder = BorderFactory.createMatteBorder( 1, 1, 1, 1, colorGray );
        emptyBorder = new EmptyBorder( 0, 0, 0, 0 );
        // Font family names come from the table; both fonts are 11 point, one plain and one bold.
        plainFont = new Font( strings[9], Font.PLAIN, 11 );
        boldFont = new Font( strings[5], Font.BOLD, 11 );
    }
}
