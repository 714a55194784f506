/*
 * Expands the owning CollapsiblePanel on an action event: it selects the toggle, hides the left
 * arrow button and shows the right one, the reverse of HidePanelListener.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ShowPanelListener extends ActionHandler
{
  final CollapsiblePanel owner;

  ShowPanelListener(CollapsiblePanel owner, Object target, String name, Component component)
  {
    super(target, name, component);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.owner.panelToggle.setSelected(true);
    this.owner.leftArrowButton.setVisible(false);
    this.owner.rightArrowButton.setVisible(true);
  }
}
