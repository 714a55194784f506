package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Closes the current project of the dock panel: no project is selected any more. */
class ClearSelectionAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final DockPanel owner;

  ClearSelectionAction(DockPanel owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    ProjectManager.getInstance().clearCurrent();
    // The title is refreshed after clearing so it no longer names the closed project.
    owner.refreshTitle();
  }
}
