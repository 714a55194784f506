package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * An {@code ActionListener} for the {@code JCheckBox} of a sub-panel in the
 * {@code EntryListPanel}. Selecting the box removes the sub-panel from the row
 * panel; otherwise the sub-panel is added back.
 *
 */
class PanelToggleListener implements ActionListener {

  /**
   * A reference to the panel that holds the sub-panels.
   */
  final EntryListPanel frame;

  /**
   * A counter used to build the layout constraint when the sub-panel is added.
   */
  private final AtomicInteger counter;

  /**
   * The sub-panel this listener toggles.
   */
  private final JPanel panel;

  /**
   * @param frame  a reference to the panel that holds the sub-panels.
   * @param panel the sub-panel this listener toggles.
   * @param counter the counter used to build the layout constraint.
   */
  PanelToggleListener(final EntryListPanel frame, final JPanel panel,
      final AtomicInteger counter) {
    this.frame = frame;
    this.panel = panel;
    this.counter = counter;
  } 

  /*
   * @see
   * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    final int[] keys = ReservationFrame.getKeys();
    final JCheckBox box = (JCheckBox) e.getSource();
    
    if (box.isSelected()) {
      frame.rowPanel.remove(panel);
      
      if (keys != null) {
        frame.validate();
        frame.repaint(50);
        return;
      }
    }
    frame.rowPanel.add(panel, strings[0] + (counter.get() - 1) + strings[1]);
    frame.validate();
    frame.repaint(50);
    return;
  }

  private static final String[] strings;
  static {
    // decodes the obfuscated string table
    final String[] decoded = new String[2];
    int count = 0;
    final String encoded = "";
    final int total = encoded.length();
    int chunkLength = '\u0007';
    int offset = -1;
    java.util.Arrays.fill(decoded, "");
    if (encoded.length() > 0)
    while (true) {
      offset++;
      final char[] chars =
          encoded.substring(offset, offset + chunkLength).toCharArray();
      int j = 0;
      do {
        final int mask;
        switch (j % 7) {
          case 0:
            mask = 12;
            break;
          case 1:
            mask = 126;
            break;
          case 2:
            mask = 122;
            break;
          case 3:
            mask = 28;
            break;
          case 4:
            mask = 115;
            break;
          case 5:
            mask = 99;
            break;
          default:
            mask = 34;
            break;
        }
        chars[j] = (char) (chars[j] ^ (117 ^ mask));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) >= total) {
        break;
      }
      chunkLength = encoded.charAt(offset);
    }
    strings = decoded;
  }

}
