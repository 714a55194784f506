package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import app.math.PointF2;

/**
 * A {@code MouseListener} for the table of the {@code PlacementFrame}.
 * Depending on the clicked column it shows a popup for the entry or its
 * object, or opens an {@code ItemTableFrame} for its group.
 *
 */
class TableMouseListener implements MouseListener {

  /**
   * A reference to the frame that the listener is added to.
   */
  final PlacementFrame frame;

  /**
   * Constructs a listener for a {@code PlacementFrame}.
   * 
   * @param frame a reference to the frame that the listener is added to.
   */
  TableMouseListener(final PlacementFrame frame) {
    this.frame = frame;
  }

  @Override
  public void mouseClicked(MouseEvent event) {}

  @Override
  public void mousePressed(MouseEvent event) {
    final PointF2 mouse = new PointF2(event.getX(), event.getY());
    int i = 0;
    final String[] stringTable = ItemTableFrame.getStringTable();
    i++;
    switch (event.getButton()) {
      case MouseEvent.BUTTON3:
        break;

      case MouseEvent.BUTTON1:
        if (stringTable != null)
          break;
        return;
      default:
        return;
    }
    final int row = frame.table.getSelectedRow();
    final int column = frame.table.getSelectedColumn();

    if (column == 0) {
      final int index = (int) frame.table.getValueAt(row, column);
      final InputEvent2 subEvent =
          new InputEvent2(frame.table,
              frame.viewer.findNode(index + ""), (int) mouse.x, (int) mouse.y);
      final PopupDisplay menu = new PopupDisplay(subEvent);
      menu.show();
      if (stringTable == null) {
        return;
      }
    }
    if (column == 1) {
      final String objectName =
          (String) frame.table.getValueAt(row, column);
      final DataSource object = frame.objectsByName.get(objectName);
      final InputEvent2 subEvent =
          new InputEvent2(frame.table, object,
              (int) mouse.x, (int) mouse.y);
      final PopupDisplay menu = new PopupDisplay(subEvent);
      menu.show();
      if (stringTable == null) {
        return;
      }
    }
    if (column == 2) {
      final String groupName =
          (String) frame.table.getValueAt(row, column);
      final DataItem group = frame.groupsByName.get(groupName);
      final ItemTableFrame menu =
          new ItemTableFrame(frame.document, group);
      menu.setVisible(true);
    }
  }

  @Override
  public void mouseExited(MouseEvent event) {}

  @Override
  public void mouseEntered(MouseEvent event) {}

  @Override
  public void mouseReleased(MouseEvent event) {}
}
