/*
 * When the tool panel is shown, this reloads its path and clears its item selection. The panel's
 * updating flag is raised before both calls and lowered after them. When the panel is hidden, the
 * owning app is told.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ControlPanelVisibilityAdapter extends  ComponentAdapter {
        final ToolPanel owner;

        ControlPanelVisibilityAdapter(ToolPanel toolPanel) {
        this.owner = toolPanel;
        }

@Override
public void componentShown(ComponentEvent e) {
        owner.updating = true;
        owner.loadPathIfExists();
        boolean selectItems = false;
        owner.setItemsSelected(selectItems);
        owner.updating = false;
        }

@Override
public void componentHidden(ComponentEvent e) {
    owner.app.onPanelHidden();
}
}
