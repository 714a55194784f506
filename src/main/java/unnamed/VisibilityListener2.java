/*
 * Reloads the owning VisibilityHandler's settings on every componentShown event of the component
 * it is added to; hide events are ignored.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class VisibilityListener2 extends ComponentAdapter {
    final VisibilityHandler owner;

    VisibilityListener2(VisibilityHandler owner) {
        this.owner = owner;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        owner.loadSettings();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }
}
