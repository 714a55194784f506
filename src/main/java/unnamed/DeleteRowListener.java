package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;

import app.math.PointF2;

/**
 * A class that is passed as a listener to the table used in the
 * {@code LinkDialog}. It allows the user to remove rows from
 * the table, which also removes the matching entry from the dialog's linked
 * entries.
 *
 */
class DeleteRowListener implements MouseListener {

  /**
   * A reference to the frame that the listener is added to.
   */
  final LinkDialog frame;


  /**
   * Constructs a MouseListener to remove rows from the table in the
   * {@code LinkDialog}.
   * 
   * @param frame a reference to the frame that the listener is added to.
   */
  DeleteRowListener(final LinkDialog frame) {
    this.frame = frame;
  }

  /* (non-Javadoc)
   * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
   */
  @Override
  public void mouseClicked(MouseEvent e) {}

  /* (non-Javadoc)
   * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
   */
  @Override
  public void mousePressed(MouseEvent e) {
    final PointF2 mouse = new PointF2(e.getX(), e.getY());
    int i = 0;
    final int[] keys = ReservationFrame.getKeys();
    i++;
    switch (e.getButton()) {
      case MouseEvent.BUTTON3:
        break;
      case MouseEvent.BUTTON1:
        if (keys == null)
          break;
        return;
      default:
        return;
    }
    final int row = frame.table.getSelectedRow();
    final int column = frame.table.getSelectedColumn();

    if (column == 0) {
      SceneNode2 data = null;
      final String name = (String) frame.tableModel.getValueAt(row, column);
      data = frame.registry.findNode(name);
      final String message = strings[1];

      if (JOptionPane.showConfirmDialog(frame, message,
          strings[0], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        frame.tableModel.removeRow(row);
        frame.linkedEntries.remove(data);
      }
    }
  }


  /* (non-Javadoc)
   * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
   */
  @Override
  public void mouseReleased(MouseEvent e) {}

  /* (non-Javadoc)
   * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
   */
  @Override
  public void mouseEntered(MouseEvent e) {}

  /* (non-Javadoc)
   * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
   */
  @Override
  public void mouseExited(MouseEvent e) {}

  private static final String[] strings;
  static {
    // decodes the obfuscated string table
    final String[] decoded = new String[2];
    int count = 0;
    final String encoded = "";
    final int total = encoded.length();
    int chunkLength = '\u0017';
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
            mask = 54;
            break;
          case 1:
            mask = 22;
            break;
          case 2:
            mask = 30;
            break;
          case 3:
            mask = 78;
            break;
          case 4:
            mask = 101;
            break;
          case 5:
            mask = 5;
            break;
          default:
            mask = 92;
            break;
        }
        chars[j] = (char) (chars[j] ^ (94 ^ mask));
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
