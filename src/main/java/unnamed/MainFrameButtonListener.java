/*
 * Repaints the owning MainFrame2 on any action event; the other constructor arguments go to
 * ActionHandler.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class MainFrameButtonListener extends ActionHandler
{
  final MainFrame2 owner;

  MainFrameButtonListener(MainFrame2 owner, Object target, String name, Component component)
  {
    super(target, name, component);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.owner.repaint();
  }
}
