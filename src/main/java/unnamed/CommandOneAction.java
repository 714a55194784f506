package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Asks, then marks the selected item deleted (the cut button). */
class CommandOneAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final ModeToolBar owner;

  CommandOneAction(ModeToolBar owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.settings.confirmRemove();
    // The toolbar is refreshed whatever the user answered.
    owner.refresh();
  }
}
