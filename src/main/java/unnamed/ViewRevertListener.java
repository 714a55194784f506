/*
 * Calls revert on the owning ViewPanel for every action event; the event and the inherited fields
 * play no part.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ViewRevertListener extends ActionHandler
{
  final ViewPanel owner;

  ViewRevertListener(ViewPanel owner, Object target, String name, Component component)
  {
    super(target, name, component);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.owner.revert();
  }
}
