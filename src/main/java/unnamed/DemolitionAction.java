package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Turns the demolition mode on or off, as the toggle button that fires it says. */
class DemolitionAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  final DockPanel owner;

  DemolitionAction(DockPanel owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // A toggle button's selection decides; fired from anything else, the action flips the current
    // state.
    boolean on = e.getSource() instanceof javax.swing.AbstractButton
        ? ((javax.swing.AbstractButton) e.getSource()).isSelected()
        : !bench.CollisionType.DEMOLITION.isActive();
    bench.CollisionType.DEMOLITION.setActive(on);
  }
}
