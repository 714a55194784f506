/*
 * Keeps a reference to an input dialog and takes no action when the component it listens to is
 * shown.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class NoOpShownAdapter extends ComponentAdapter {
    final InputDialog target;

    NoOpShownAdapter(InputDialog target) {
        this.target = target;
    }

    @Override
    public void componentShown(ComponentEvent e) {

    }
}
