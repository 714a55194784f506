package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import app.math.PointF2;

/**
 * A {@code MouseListener} for the {@code ItemTableFrame} that takes no action
 * on a click.
 *
 */
class ClickMouseListener implements MouseListener {

  /**
   * A reference to the frame that the listener is added to.
   */
  final ItemTableFrame frame;

  /**
   * Constructs a listener for the given frame.
   * 
   * @param frame a reference to the frame that the listener is added to.
   */
  ClickMouseListener(final ItemTableFrame frame) {
    this.frame = frame;
  }


  @Override
  public void mouseClicked(final MouseEvent arg0) {}

  @Override
  public void mousePressed(MouseEvent event) {
    final String[] stringTable = ItemTableFrame.getStringTable();
    final PointF2 mouse = new PointF2(event.getX(), event.getY());
    int i = 0;
    i++;
    switch (event.getButton()) {
      default:
        return;
    }
  }

  @Override
  public void mouseReleased(final MouseEvent arg0) {}

  @Override
  public void mouseEntered(final MouseEvent arg0) {}

  @Override
  public void mouseExited(final MouseEvent arg0) {}

}
