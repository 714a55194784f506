/*
 * On any action event, refreshes the owning CollapsiblePanel's view; the other constructor
 * arguments go unchanged to ActionHandler.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class CollapsiblePanelActionListener extends ActionHandler
{
  final CollapsiblePanel owner;

  CollapsiblePanelActionListener(CollapsiblePanel owner, Object target, String name, Component component)
  {
    super(target, name, component);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.owner.view.refresh();
  }
}
