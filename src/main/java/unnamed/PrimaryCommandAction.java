package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Lets the user pick project files and opens them. */
class PrimaryCommandAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final DockPanel owner;

  PrimaryCommandAction(DockPanel owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // The event is not used. The panel does both the choosing and the opening.
    owner.openFiles();
  }
}
