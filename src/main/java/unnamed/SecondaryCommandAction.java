package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Lets the user pick a file and saves the projects to it. */
class SecondaryCommandAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final DockPanel owner;

  SecondaryCommandAction(DockPanel owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // The panel chooses the file and writes it; this action only passes the click on.
    owner.saveFile();
  }
}
