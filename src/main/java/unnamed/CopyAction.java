/*
 * Submits the toolbar's selected item through its settings, then refreshes the toolbar to show the
 * change.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Hands the selected item over (the copy button). */
class CopyAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final ModeToolBar owner;

  CopyAction(ModeToolBar owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.settings.submitSelected();
    owner.refresh();
  }
}
