/*
 * Sets the owner's selection lock from the triggering control and then refreshes the scene.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/** Locks the selection, so that picks snap to the selected item only. */
class SnapToggleAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final ModeToolBar owner;

  SnapToggleAction(ModeToolBar owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // A button source passes its own selected state; any other source, such as a key binding,
    // always turns the lock on.
    boolean on = !(e.getSource() instanceof AbstractButton) || ((AbstractButton) e.getSource()).isSelected();
    owner.settings.setLockSelection(on);
    owner.settings.refreshScene();
  }
}
