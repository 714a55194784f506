/*
 * When run, the action reads the project manager singleton once and logs a single info line with
 * the current project's title, the pending item count and the dirty and busy flags.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Writes the state of the projects (current one, pending changes, flags) to the log. */
class ExportStatsAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final DockPanel owner;

  ExportStatsAction(DockPanel owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    ProjectManager manager = ProjectManager.getInstance();
    Project current = manager.getCurrent();
    // A null current project is logged as "none", so getTitle is never called on null.
    Log.LOGGER.info("project: " + (current == null ? "none" : current.getTitle()) + ", pending: "
        + manager.getPendingItems().size() + ", dirty: " + manager.isDirty() + ", busy: " + manager.isBusy());
  }
}
