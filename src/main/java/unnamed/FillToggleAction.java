package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/** Turns picking on the filled surfaces of the selected item on or off. */
class FillToggleAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final ModeToolBar owner;

  FillToggleAction(ModeToolBar owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // A source that is not a button always turns picking on; a button passes its own selected
    // state.
    boolean on = !(e.getSource() instanceof AbstractButton) || ((AbstractButton) e.getSource()).isSelected();
    owner.settings.setPickingActive(on);
    // Refreshed so the scene shows the new picking state at once.
    owner.settings.refreshScene();
  }
}
