/*
 * Renders one tree-table row as a panel containing a selector check box, a strip of per-column
 * icon labels and, for the current camera, an extra status label. buildComponent creates the
 * components in a fixed order, then updateSelector, addStatusLabel and applyLabelIcons fill them
 * from the row's item. setLabelIcon turns each column value into an icon through the format parsed
 * for that column. For Node4 values it appends one string per flag and caches a badged icon in the
 * same format under the extended key. applyStyle and applyNodeStyle choose the font, colour, index
 * and enabled state from the item's document, archive and camera settings. Layout and label text
 * come from a string table the static initializer builds once.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class NodeCellRenderer2 extends BaseTreeRenderer
{
  // Properties ---------------------------------------------------------------

  ImageIcon previewIcon = null;

  private static final String[] strings;

  // Decodes the string table
  static
  {
    // Nine slots, each preset so any slot the blobs never reach still holds a non-null string.
    String[] table = new String[9];
    int count = 0;
    String[] blobs = { "", "" };
    int[] keys = { 8, 108 };
    int[] masks = { 106, 81, 56, 91, 120, 115, 118 };
    java.util.Arrays.fill (table, "");

    for (int part = 0; part < blobs.length; part++)
    {
      String blob = blobs[part];
      int pos = 0;
      // Each blob is a run of chunks. The first chunk is 6 chars long; the char just after a chunk
      // gives the next chunk's length. For example, a first chunk covers 0..5; if the char at 6
      // holds n, the next chunk covers 7..6+n.
      int len = 6;

      // An empty blob is skipped entirely, so its part adds no slots.
      if (blob.length () > 0)
      while (true)
      {
        char[] chars = blob.substring (pos, pos + len).toCharArray ();
        int index = 0;

        do
        {
          // Each char is XORed with the part key combined with a mask that repeats every 7
          // positions.
          chars[index] = (char) (chars[index] ^ (keys[part] ^ masks[index % 7]));
          index++;
        }
        while (index < chars.length);

        table[count++] = new String (chars).intern ();
        pos += len;

        if (pos >= blob.length ())
        {
          break;
        }

        len = blob.charAt (pos);
        pos++;
      }
    }

    strings = table;
  }

  // Lifecycle ----------------------------------------------------------------

  public NodeCellRenderer2 (AbstractTreeTable owner, ConfigStore settings, List<String> columns,
                            String text, ImageIcon previewIcon, int hostWidth)
  {
    super (owner, settings, columns, text, hostWidth);

    this.previewIcon = previewIcon;
  }

  // Methods --------------------------------------------------------------------------------------

  @Override
  protected JComponent buildComponent (ValueTransferable item)
  {
    // The status strip goes into a BorderLayout slot named by the string table, and the camera
    // label goes into another.
    JComponent ui = new JPanel (new BorderLayout ());
    ui.setOpaque (true);

    JPanel status = new JPanel ();
    status.setOpaque (false);

    // Slot 0 holds the selector, and column i's label sits at slot i + 1; applyLabelIcons depends
    // on this offset.
    List labels = new ArrayList<> ();

    SelectorCheckBox selector = new SelectorCheckBox (this, previewIcon);
    status.add (selector);

    labels.add (selector);

    // Prepare and add column labels
    names.iterator ().forEachRemaining (col ->

    {
      // Each column label starts hidden and empty; setLabelIcon shows it only when an icon is
      // found.
      JLabel cell = new JLabel (new ImageIcon ());
      cell.setVisible (false);
      cell.setBorder (new EmptyBorder (2, 0, 0, 0));

      labels.add (cell);

      status.add (cell);
    });

    // Add the status group
    ui.add (status, NodeCellRenderer2.strings[3]);

    // The negative top inset pulls the strip up by 3 pixels.
    status.setBorder (new EmptyBorder (-3, 0, 0, 0));

    setBorder (border);

    // The components are filled only after the panel is fully assembled, so each helper can add to
    // it or hide parts of it.
    updateSelector (item, selector);

    // Possibly add camera status
    addStatusLabel (item, ui);

    applyLabelIcons (item, labels);

    // The panel is non-opaque when returned, so the background behind it shows through.
    ui.setOpaque (false);

    return (ui);
  }

  private void addStatusLabel (ValueTransferable item, JComponent ui)
  {
    if (item != null)
    {
      Exportable value = item.getValue ();

      if (value instanceof DelegatingElement)
      {
        Counter element = ((DelegatingElement) value).getPayload ();

        if (element instanceof Camera)
        {
          Settings owner = ((Camera) element).getSettings ();

          // Identity comparison: the label is shown only when the camera's settings are the very
          // object the application context holds as current.
          if (appContext.getCurrentSettings () == owner)
          {
            JLabel status = new JLabel (IconLoader.loadIconFromDir(NodeCellRenderer2.strings[4],NodeCellRenderer2.strings[0],12));

            ui.add (status, NodeCellRenderer2.strings[5]);

            status.setVisible (true);
            status.setBorder (new EmptyBorder (0, 5, 0, 5));
          }
        }
      }
    }
  }

  private void applyLabelIcons (ValueTransferable item, List<JLabel> labels)
  {
    // Apply columns; with a state the first column is applied without a bounds check
    int index = 0;
    boolean checkBounds = (AbstractTreeTable.getState () == null);

    while (!checkBounds || (index < names.size ()))
    {
      // The label index is offset by one because the selector occupies slot 0 of labels.
      setLabelIcon (item, labels.get (index + 1), names.get (index));

      index++;
      checkBounds = true;
    }
  }

  private void updateSelector (ValueTransferable item, SelectorCheckBox selector)
  {
    // Hidden by default, so rows without a Document2 that has an archive show no check box.
    selector.setVisible (false);

    if (item != null)
    {
      Exportable value = item.getValue ();

      if (value instanceof Document2)
      {
        Archive area = ((Document2) value).getArchive ();

        if (area != null)
        {
          selector.setCaption (area.getName ());
          // Checked only when this archive is the same object as the context's current archive.
          selector.setChecked (appContext.getCurrentArchive () == area);
          selector.setTooltip (area.getDescription ());
          selector.setActive (true);
          selector.setVisible (true);
        }
      }
    }
  }

  @Override
  protected void setLabelIcon (ValueTransferable item, JLabel label, String column)
  {
    ConfigStore<?, ?> format = null;
    Object value = null;
    ImageIcon icon = null;
    boolean present = true;

    try
    {
      // Any exception while resolving the property or parsing the format marks the column absent,
      // and the label is hidden.
      value = item.resolveProperty (column);
      
      format = (ConfigStore) formats.parse (column);

      if (format != null)
      {
        icon = format.getValue (value, ImageIcon.class);
      }
    }
    catch (Exception err)
    {
      present = false;
    }

    // An icon is shown only when the value, the format and the base icon are all non-null.
    if ((value != null) && present && (icon != null))
    {
      if (item.getValue () instanceof Node4)
      {
        Node4 node = (Node4) item.getValue ();

        boolean prefixed = node.isPrefixed ();
        boolean suffixed = node.isSuffixed ();
        boolean hidden = node.isHidden ();
        boolean linked = node.isLinked ();
        boolean dirty = node.getDocument ().isModified ();

        // Suffixes are added in a fixed order: prefixed, suffixed, hidden, linked, dirty. Each
        // combination of flags therefore gives its own cache key; for example, a prefixed and
        // dirty node looks up value + strings[2] + strings[7].
        if (prefixed)
        {
          value = value + "" + NodeCellRenderer2.strings[2];
        }

        if (suffixed)
        {
          value = value + "" + NodeCellRenderer2.strings[8];
        }

        if (hidden)
        {
          value = value + "" + NodeCellRenderer2.strings[1];
        }

        if (linked)
        {
          value = value + "" + NodeCellRenderer2.strings[6];
        }

        if (dirty)
        {
          value = value + "" + NodeCellRenderer2.strings[7];
        }

        ImageIcon cache = format.getValue (value, ImageIcon.class);

        // On a cache miss a badged copy of the base icon is stored under the extended key,
        // labelled with the extended value's text, then read back. Later rows with the same key
        // reuse the stored copy.
        if (cache == null)
        {
          format.set (value, IconLoader.addBadge (icon, value.toString ()));

          cache = format.getValue (value, ImageIcon.class);
        }

        icon = cache;
      }

      label.setIcon (icon);
      label.setVisible (true);
    }
    else
    {
      label.setVisible (false);
    }
  }

  @Override
  protected void applyStyle (TextStyle ts, ValueTransferable vt)
  {
    if (vt == null)
    {
      // With no item the style is left unchanged.
      return;
    }

    Exportable value = vt.getValue ();

    boolean dirty = false;

    Settings owner = appContext.getCurrentSettings ();

    // dirty starts false; applyNodeStyle decides from the document whether the row becomes bold.
    if (applyNodeStyle (value, ts, dirty, owner))
    {
      ts.font = baseFont.deriveFont (Font.BOLD);
    }

    // Camera special if yes then we apply a specific font
    if (value instanceof DelegatingElement)
    {
      Counter element = ((DelegatingElement) value).getPayload ();

      if (element instanceof Camera)
      {
        Settings hint = ((Camera) element).getSettings ();

        // Runs after the node styling, so the current camera's 15-point bold font replaces any
        // font set above.
        if (owner == hint)
        {
          ts.font = baseFont.deriveFont (Font.BOLD, 15f);
        }
      }
    }
  }

  private boolean applyNodeStyle (Exportable value, TextStyle ts, boolean dirty, Settings owner)
  {
    // Return value: true makes applyStyle bold the row. A pending document returns early only when
    // no state exists.
    Counter[] state = AbstractTreeTable.getState ();

    if (value instanceof Document2)
    {
      Document2 doc = (Document2) value;

      if (doc.isPending ())
      {
        ts.font = baseFont.deriveFont (Font.BOLD);

        // Without a state the color is final; otherwise it ends as orange and styling goes on
        if (doc.getOwnerSettings () == owner)
        {
          // Trace: pending and owned with no state gives red and returns false. Pending and not
          // owned with no state gives orange and returns false. With a state, both cases end
          // orange and continue to the dirty checks.
          ts.color = Color.RED;

          if (state == null)
          {
            return dirty;
          }
        }

        ts.color = Color.ORANGE;

        if (state == null)
        {
          return dirty;
        }
      }

      // A dirty document, or an archive that is not locked, makes the method return true.
      if (doc.isDirty ())
      {
        dirty = true;
      }

      if (doc.getArchive () != null)
      {
        if (!doc.getArchive ().isLocked ())
        {
          dirty = true;
        }

        // The style takes its index from the archive, and the row is enabled only while the
        // archive is unlocked.
        ts.index = doc.getArchive ().getIndex ();

        ts.enabled = (doc.getArchive ().isLocked () == false);
      }
    }

    return dirty;
  }
  
}
