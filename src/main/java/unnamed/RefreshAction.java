package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Rebuilds the scene and fits the camera to the selection. */
class RefreshAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final ModeToolBar owner;

  RefreshAction(ModeToolBar owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.settings.refreshView();
    // The toolbar is refreshed only after the settings have refreshed the view.
    owner.refresh();
  }
}
