/*
 * A close request on the window calls commit on the owning ToolPanel.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HideOnCloseListener2 extends WindowAdapter {
    final ToolPanel owner;

    HideOnCloseListener2(ToolPanel owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.commit();
    }
}
