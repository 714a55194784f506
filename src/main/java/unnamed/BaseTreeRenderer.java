package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeCellRenderer;

import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * Renders the rows of the tree column of a tree table: a component made by the subclass (status icons,
 * one label per icon column) with the row's text beside it, in the font and colour the subclass picks.
 */
public abstract class BaseTreeRenderer extends JPanel implements TreeCellRenderer
{
  /** The font and colour of a row's text before the subclass styles it */
  public static final Font defaultFont;
  public static final Color defaultColor;

  static
  {
    // Fallbacks for a look and feel that defines no tree font or text colour.
    Font font = UIManager.getFont ("Tree.font");
    defaultFont = (font != null) ? font : new Font (Font.DIALOG, Font.PLAIN, 12);
    Color color = UIManager.getColor ("Tree.textForeground");
    defaultColor = (color != null) ? color : Color.BLACK;
  }

  protected final AbstractTreeTable owner;
  /** The keys of the icon columns, in the order they are shown */
  protected final List<String> names;
  /** The icons of each column, by the column's values */
  protected final ColumnFormats formats;
  /** The key of the row's text */
  protected final String textKey;
  protected final int hostWidth;
  protected final Border border = new EmptyBorder (0, 0, 0, 0);
  protected final AppContext4 appContext = AppContext4.getInstance ();
  protected Font baseFont = defaultFont;

  protected BaseTreeRenderer (AbstractTreeTable owner, ConfigStore settings, List<String> columns,
                              String text, int hostWidth)
  {
    super (new BorderLayout ());
    this.owner = owner;
    this.formats = new ColumnFormats (settings);
    // Copied, so later changes to the caller's list don't change the columns; null gives no icon
    // columns.
    this.names = (columns != null) ? new ArrayList<> (columns) : new ArrayList<> ();
    this.textKey = text;
    this.hostWidth = hostWidth;
    // Not opaque, so the tree's own row background shows through.
    setOpaque (false);
  }

  /** The component of the row without its text: status and icon columns */
  protected abstract JComponent buildComponent (ValueTransferable item);

  /** Shows the icon of the column's value for the row on the label, or hides the label */
  protected abstract void setLabelIcon (ValueTransferable item, JLabel label, String column);

  /** Picks the font and colour of the row's text */
  protected abstract void applyStyle (TextStyle ts, ValueTransferable vt);

  @Override
  public Component getTreeCellRendererComponent (JTree tree, Object value, boolean selected,
                                                 boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    Object payload = (value instanceof TreeTableNode) ? ((TreeTableNode) value).getUserObject () : value;
    ValueTransferable item = (payload instanceof ValueTransferable) ? (ValueTransferable) payload : null;
    if (tree != null)
    {
      // Follows the tree's font on every call; with no tree the last font is kept.
      baseFont = tree.getFont ();
    }
    TextStyle ts = new TextStyle ();
    ts.font = baseFont;
    ts.enabled = true;
    ts.text = textOf (item, value);
    applyStyle (ts, item);

    JLabel label = new JLabel (ts.text);
    label.setFont (ts.font);
    // A selected row takes the tree's selection colour, whatever colour applyStyle picked.
    label.setForeground (selected ? UIManager.getColor ("Tree.selectionForeground") : ts.color);
    label.setEnabled (ts.enabled);
    label.setBorder (new EmptyBorder (0, 4, 0, 0));

    // The one panel serves every row, so the last row's children are cleared first.
    removeAll ();
    add (buildComponent (item), BorderLayout.WEST);
    add (label, BorderLayout.CENTER);
    return this;
  }

  private String textOf (ValueTransferable item, Object value)
  {
    // Without an item or a text key the row shows the value's own string.
    if (item != null && textKey != null)
    {
      try
      {
        Object text = item.resolveProperty (textKey);
        if (text != null)
        {
          return text.toString ();
        }
      }
      catch (Exception err)
      {
        // A property that can't be read is logged and the row falls back to the value's string.
        Log.LOGGER.debug (Log.describe (err));
      }
    }
    // A null value shows as "null".
    return String.valueOf (value);
  }

  /** The icon tables of the columns, from the renderer's settings */
  protected static class ColumnFormats
  {
    private final ConfigStore<?, ?> settings;

    ColumnFormats (ConfigStore<?, ?> settings)
    {
      this.settings = settings;
    }

    /** The icon table of the column (a ConfigStore), or null without one */
    public Object parse (String column)
    {
      // No settings means no column has an icon table.
      return (settings == null) ? null : settings.get (column);
    }
  }
}
