package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/** Turns the shaded grid rendering on or off; the button starts as ModelEditorPanel.isUseShadows(). */
class GridToggleAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final ModeToolBar owner;

  GridToggleAction(ModeToolBar owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // A source that is not a button, such as a key binding, always turns it on.
    boolean on = !(e.getSource() instanceof AbstractButton) || ((AbstractButton) e.getSource()).isSelected();
    owner.settings.setUseShadows(on);
    // The scene is refreshed after the setting changes, so it redraws with the new value.
    owner.settings.refreshScene();
  }
}
