/*
 * Shows a modal dialog listing one panel per supplied string, each built from the feature that
 * LicenseHandler returns for that string and followed by a separator, inside a vertically
 * scrolling pane with a close button below. The constructor must store the lines before calling
 * buildLayout, because buildLayout calls buildListPanel, which reads them. Layout constraints and
 * labels come from the TEXT table, which the static initializer fills once. Sizes depend on the
 * parent frame when there is one, and on PreferenceFlags.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class MessageListDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Held by reference, not copied, and read only while buildListPanel runs during construction.
   */
  private List<String> lines;

  /**
   * Sized 11 in the static block, so indices 0 to 10 are valid; slots that no decoded entry
   * reaches keep the fill value.
   */
  private static final String[] TEXT;

  static {
    String[] decoded = new String[11];
    Arrays.fill(decoded, "");
    // The second call starts writing at the count the first one returned, so the two packed
    // sources fill consecutive slots without overlap.
    int count = decodeInto("", 2, 6, decoded, 0);
    decodeInto("", 4, 82, decoded, count);
    TEXT = decoded;
  }

  // Each packed entry is a length char followed by that many masked chars
  private static int decodeInto(String packed, int firstLength, int key, String[] out, int count) {
    if (packed.isEmpty()) {
      return count;
    }
    int length = packed.length();
    int chunkLength = firstLength;
    int pos = 0;
    while (true) {
      // The first chunk's length is the firstLength argument, and each later length is the char
      // just after the previous chunk; with firstLength 2, chars 0 and 1 form entry one, char 2
      // gives the next length n, and chars 3 through 2+n form entry two.
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int i = 0;
      do {
        // Each char is XORed with key XOR mask(i % 7), so the mask pattern repeats every seven
        // positions; XOR undoes itself, so the same step both masks and unmasks.
        chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
        i++;
      } while (i < chars.length);
      out[count++] = new String(chars).intern();
      pos += chunkLength;
      // A length char that points past the end of the string makes substring throw
      // StringIndexOutOfBoundsException.
      if (pos >= length) {
        return count;
      }
      chunkLength = packed.charAt(pos);
      pos++;
    }
  }

  /**
   * Slots 0 to 5 have their own values; i % 7 is never negative here, so slot 6 is the only one
   * that reaches the default.
   */
  private static int mask(int slot) {
    switch (slot) {
      case 0:
        return 52;
      case 1:
        return 96;
      case 2:
        return 99;
      case 3:
        return 29;
      case 4:
        return 64;
      case 5:
        return 97;
      default:
        return 26;
    }
  }

  public MessageListDialog(JFrame parent, LicenseHandler interpreter, String... lines) {
    this(parent, interpreter, Arrays.asList(lines));
  }
  
  public MessageListDialog(JFrame parent, LicenseHandler interpreter, List<String> lines) {
    // APPLICATION_MODAL blocks input to the application's other windows while the dialog is shown.
    super(parent, Dialog.ModalityType.APPLICATION_MODAL);
    boolean enableMargins = PreferenceFlags.getFlag();
    this.lines = lines;
    buildLayout(interpreter);
    if (Counter.second() == 0) {
      PreferenceFlags.setFlag(!enableMargins);
    }
  }

  private void buildLayout(LicenseHandler interpreter) {
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(TEXT[1]);
    boolean enableMargins = PreferenceFlags.getFlag();
    getContentPane().setLayout(
        new MigLayout("", TEXT[6], TEXT[9]));
    setResizable(false);
    if (getParent() != null) {
      // With a parent, the dialog starts at the parent's corner and is capped at half the parent's
      // size; a 1000×800 parent gives a 500×400 maximum.
      setBounds(getParent().getX(), getParent().getY(), 356, 356);
      setMaximumSize(new Dimension(getParent().getWidth() / 2, getParent().getHeight() / 2));
    }
    // When this branch runs it overrides the parent-based bounds, and pack() at the end then sets
    // the size from preferred sizes, so mainly the location survives.
    if (getParent() == null || enableMargins) {
      setBounds(100, 100, 356, 356);
      setMaximumSize(new Dimension(512, 512));
    }
   
    JScrollPane scrollpane = buildListPanel(interpreter);
    getContentPane().add(scrollpane, TEXT[7]);
    
    JButton closeButton = new JButton(TEXT[2]);
    closeButton.addActionListener(e -> dispose());
    getContentPane().add(closeButton, TEXT[10]);
    
    pack();
  }

  private JScrollPane buildListPanel(LicenseHandler interpreter) {
    boolean enableMiniAnim = PreferenceFlags.getAltFlag();
    JPanel panel = new JPanel();
    StringBuilder order = new StringBuilder();
    order.append(TEXT[0]);
    // Without the alternate flag the first pass runs before the bound is checked
    int y = 0;
    boolean firstRow = !enableMiniAnim;
    while (firstRow || y < this.lines.size()) {
      firstRow = false;
      // One row constraint is appended per line, so the row count equals lines.size(); without the
      // alternate flag, at least one row is appended even when the list is empty.
      order.append(TEXT[3]);
      y++;
    }
    panel.setLayout(new MigLayout("", TEXT[4], order.toString()));
    int index = 0;
    Iterator<String> entries = this.lines.iterator();
    boolean firstEntry = !enableMiniAnim;
    while (firstEntry || entries.hasNext()) {
      firstEntry = false;
      String key = entries.next();
      ListEntryPanel item = new ListEntryPanel(interpreter.getFeature(key));
      panel.add(item, String.format(TEXT[8], new Object[] {Integer.valueOf(index)}));
      index++;
      JSeparator separator = new JSeparator();
      panel.add(separator, String.format(TEXT[5], new Object[] {Integer.valueOf(index)}));
      index++;
    } 
    JScrollPane scrollpane = new JScrollPane(panel);
    scrollpane.setHorizontalScrollBarPolicy(
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollpane.setVerticalScrollBarPolicy(
        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    // With a parent, the cap is the parent's full width and half its height; that cap is kept only
    // when the alternate flag is set, and otherwise it is replaced by a fixed 356×356 cap.
    if (getParent() != null) {
      scrollpane.setMaximumSize(new Dimension(getParent().getWidth(), 
          getParent().getHeight() / 2));
      if (enableMiniAnim) {
        return scrollpane;
      }
    }
    scrollpane.setMaximumSize(new Dimension(356, 356));
    return scrollpane;
  }
}
