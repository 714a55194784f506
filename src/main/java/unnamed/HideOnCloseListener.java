/*
 * A close request on the SceneDialog's window calls the dialog's close method; the open event is
 * ignored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HideOnCloseListener extends WindowAdapter {
    final SceneDialog owner;

    HideOnCloseListener(SceneDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.close();
    }
}
