/*
 * Collapses the owning CollapsiblePanel on an action event: it clears the toggle, shows the left
 * arrow button and hides the right one, the reverse of ShowPanelListener.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class HidePanelListener extends ActionHandler
{
  final CollapsiblePanel owner;

  HidePanelListener(CollapsiblePanel owner, Object target, String name, Component component)
  {
    super(target, name, component);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.owner.panelToggle.setSelected(false);
    this.owner.leftArrowButton.setVisible(true);
    this.owner.rightArrowButton.setVisible(false);
  }
}
