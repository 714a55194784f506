package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Hands the selected item over as a list (the connect button). */
class ConnectAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final ModeToolBar owner;

  ConnectAction(ModeToolBar owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Hands the selection over as a list first, then refreshes the tool bar so it shows the state
    // afterwards.
    owner.settings.submitSelectionList();
    owner.refresh();
  }
}
