/*
 * Turns contour drawing in the owning toolbar's settings on or off from an action event, then
 * refreshes the scene.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/** Shows or hides the outlines (contours) of the selected item. */
class OutlineToggleAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final ModeToolBar owner;

  OutlineToggleAction(ModeToolBar owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // An event from anything but a button always switches contours on; a button's own selected
    // state decides otherwise.
    boolean on = !(e.getSource() instanceof AbstractButton) || ((AbstractButton) e.getSource()).isSelected();
    owner.settings.setContoursEnabled(on);
    owner.settings.refreshScene();
  }
}
