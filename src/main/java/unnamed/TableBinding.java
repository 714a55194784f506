/*
 * Binds a TableValue property to a JTable whose rows come from the value accessor, used as a
 * Station, rather than from the value passed in. createComponent builds a three-column table,
 * connects it through TableBinder and fills it once; each later setValue refills it through
 * applyValue. readValue never returns null and substitutes an empty TableValue, while the default
 * value is null.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class TableBinding extends ComponentBinding<TableValue> {

    public TableBinding( BaseWidget owner ) {
        super( owner );
    }


    /**
     * Casts the accessor, so the owner's provider must be a Station or this throws
     * ClassCastException.
     */
    public Station getTableModel() {
        return (Station) getValueAccessor();
    }


    @Override
    protected void applyValue( TableValue n1 ) {
        // The argument is ignored; rows are rebuilt from the table model's current state, then
        // revalidate refreshes the layout.
        FormPanels.fillTableFromMap( getTableModel(), table );
        table.revalidate();
    }

    @Override
    protected TableValue readValue( ) {
        Object value = getRawValue( );
        if( value instanceof TableValue ) {
         return (TableValue) value;
        }
        return new TableValue();
    }

    @Override
    public TableValue getDefaultValue() {
        // With a null default, refresh passes null to commitValue, which writes it only if the
        // converter's isValid accepts it.
        return null;
    }

    @Override
    protected JComponent createComponent() {
        table = new JTable();
        // The model starts with no rows; the first header is blank, and the other two are built
        // from looked-up messages plus fixed suffixes.
        table.setModel( new LabelledTableModel(
                this,
                new Object[][]{

                },
                new String[]{ "", BundleMessages.lookup( strings11[5] ) + strings11[0], BundleMessages.lookup( strings11[4] ) } ) );

        JPanel dataPanel = new JPanel();
        // The preferred size is the compact panel width by 50 pixels, and the maximum size is
        // pinned to the same dimensions.
        dataPanel.setPreferredSize( new Dimension( FormPanels.compactPanelSize.width, 50 ) );
        dataPanel.setMaximumSize( new Dimension( dataPanel.getPreferredSize() ) );
        dataPanel.setVisible( false );

        // This header joins a looked-up message, a separator and the default length unit's symbol;
        // it is overwritten again before the method returns.
        table.getColumnModel().getColumn( 1 ).setHeaderValue( BundleMessages.lookup( strings11[2] ) + strings11[3] + LengthUnit.getDefault().getSymbol() + "" );

        DefaultTableCellRenderer centerRender = new DefaultTableCellRenderer();
        centerRender.setHorizontalAlignment( JLabel.CENTER );
        table.setDefaultRenderer( String.class, centerRender );

        DefaultTableCellRenderer rightRender = new DefaultTableCellRenderer();
        rightRender.setHorizontalAlignment( JLabel.RIGHT );

        // The widths 23, 195 and 61 give a narrow first column and a wide middle one; column 2 is
        // also right-aligned.
        table.getColumnModel().getColumn( 0 ).setPreferredWidth( 23 );
        table.getColumnModel().getColumn( 1 ).setPreferredWidth( 195 );
        table.getColumnModel().getColumn( 2 ).setPreferredWidth( 61 );
        table.getColumnModel().getColumn( 2 ).setCellRenderer( rightRender );
        BorderLayout flowLayout = new BorderLayout( 0, 0 );
        dataPanel.setBorder( BorderFactory.createEmptyBorder( FormPanels.spacing, FormPanels.baseIndex,
                0,
                0 ) );
        dataPanel.setLayout( flowLayout );
        dataPanel.add( new JScrollPane( table ) );

        table.getColumnModel().getColumn( 1 ).setHeaderValue( strings11[1] );
        // Setting column 2's minimum, preferred and maximum widths to 0 hides it while it stays in
        // the model, overriding the 61 set earlier.
        table.getColumnModel().getColumn( 2 ).setMinWidth( 0 );
        table.getColumnModel().getColumn( 2 ).setPreferredWidth( 0 );
        table.getColumnModel().getColumn( 2 ).setMaxWidth( 0 );
        JPanel dialog = new JPanel();
        BoxLayout boxLayout = new BoxLayout( dialog, BoxLayout.Y_AXIS );
        dialog.setLayout( boxLayout );
        // A Swing component has only one parent, so adding the table here takes it out of the
        // scroll pane; this vertical panel is what the binding returns.
        dialog.add( table );
        // The TableBinder is built for its effect on the table and model; the instance is not
        // stored.
        new TableBinder( table, getTableModel() );
        // Fills the table once at creation; since applyValue ignores its argument, an empty
        // TableValue is enough.
        applyValue( new TableValue() );
        return dialog;
    }

    private JTable table;
    /**
     * Message keys and header texts that createComponent reads by index, assigned once by the
     * static initializer.
     */
    private static final String[] strings11;

    static {
        // decodes the packed string table
        String[] temp = new String[6];
        int offset = 0;
        String packed = "";
        int strLen = packed.length();
        int step = '\t';
        int pos = -1;
        java.util.Arrays.fill(temp, "");
        label39:
        while (true) {
            if (packed.length() == 0) { strings11 = temp; break; }
            int k = 54;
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

                                    strings11 = temp;

                                    break label39;
                                default:
                                    temp[offset++] = var;
                                    if ((pos += step) < strLen) {
                                        step = packed.charAt(pos);

                                        continue label39;
                                    }

                                    packed = "";
                                    strLen = packed.length();
                                    step = 18;
                                    pos = -1;
                                    break;
                            }
                            k = 61;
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
                                43, 23, 122, 38, 15, 121, 74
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
