/*
 * On an action event, asks the owning EditorPanel's controller to select that panel's current
 * selection, with both boolean arguments true.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class EditorButtonListener extends ActionHandler
{
  final EditorPanel owner;

  EditorButtonListener(EditorPanel owner, Object target, String name, Component component)
  {
    super(target, name, component);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.owner.getController().select(this.owner.selection, true, true);
  }
}
