package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/** Opens a popup menu where the popup trigger (the right click on most systems) happens. */
class PopupMouseListener extends MouseAdapter
{
  final JPopupMenu popupMenu;

  PopupMouseListener(JPopupMenu popupMenu)
  {
    this.popupMenu = popupMenu;
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    // Checked on both press and release, because which one is the popup trigger depends on the
    // platform.
    showIfTrigger(e);
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    showIfTrigger(e);
  }

  private void showIfTrigger(MouseEvent e)
  {
    if (e.isPopupTrigger())
      popupMenu.show(e.getComponent(), e.getX(), e.getY());
  }
}
