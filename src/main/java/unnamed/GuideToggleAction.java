/*
 * Stores the grid's on/off choice in the owner's settings, then refreshes the scene so the change
 * shows.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/** Shows or hides the guide grid. */
class GuideToggleAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final ModeToolBar owner;

  GuideToggleAction(ModeToolBar owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // A source that isn't a button always turns the grid on.
    boolean on = !(e.getSource() instanceof AbstractButton) || ((AbstractButton) e.getSource()).isSelected();
    owner.settings.setShowGrid(on);
    owner.settings.refreshScene();
  }
}
