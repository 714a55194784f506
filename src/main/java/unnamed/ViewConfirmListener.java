/*
 * Calls confirm on the owning ViewPanel for every action event; the event and the inherited fields
 * play no part.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ViewConfirmListener extends ActionHandler
{
  final ViewPanel owner;

  ViewConfirmListener(ViewPanel owner, Object target, String name, Component component)
  {
    super(target, name, component);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.owner.confirm();
  }
}
