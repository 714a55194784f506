/*
 * On an action event, opens the owning SessionView's selection only when its selector reports a
 * non-null selection; otherwise the event is ignored.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class SessionCheckListener extends ActionHandler
{
  final SessionView owner;

  SessionCheckListener(SessionView owner, Object target, String name, Component component)
  {
    super(target, name, component);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (this.owner.selector.getSelection() != null)
      this.owner.openSelection();
  }
}
