/*
 * On each change event, copies MainWindow's current getToolTipText result onto its
 * toolTipComponent.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ToolTipUpdater implements ChangeListener {
    final MainWindow owner;
    ToolTipUpdater(MainWindow kb)
    {
        owner = kb;
    }

    public void stateChanged(ChangeEvent changeevent)
    {
        owner.toolTipComponent.setToolTipText(owner.getToolTipText());
    }
}
