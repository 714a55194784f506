/*
 * Any action event reloads the Application singleton returned by getInstance, whatever the event's
 * source or command.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class MainMenuActionListener extends ActionHandler
{
  final MainMenu owner;

  MainMenuActionListener(MainMenu owner, Object target, String name, Component component)
  {
    super(target, name, component);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    Application.getInstance().reload();
  }
}
