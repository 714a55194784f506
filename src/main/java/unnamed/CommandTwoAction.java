/*
 * Hands the switch to the owning tool bar's settings, then refreshes that tool bar.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Switches to the orthographic view of the selected item. */
class CommandTwoAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final ModeToolBar owner;

  CommandTwoAction(ModeToolBar owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.settings.switchToOrthographic();
    // Runs after the switch, so the refresh sees the changed settings.
    owner.refresh();
  }
}
