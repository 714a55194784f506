/*
 * On mouse entry, builds a synthetic key event for the hovered component and dispatches it
 * straight to that component, so its key handling reacts to hovering.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HelpKeyDispatchMouseListener extends MouseAdapter {
    final ProjectSetupDialog owner;

    HelpKeyDispatchMouseListener(final ProjectSetupDialog setupDialog) {
        owner = setupDialog;
    }

    @Override
    public void mouseEntered(final MouseEvent mouseEvent) {
        try {
            // simulates Ctrl+F1 on the hovered component
            final KeyEvent keyEvent = new KeyEvent(mouseEvent.getComponent(), 401, System.currentTimeMillis(), 2, 112, '\uffff');
            mouseEvent.getComponent().dispatchEvent(keyEvent);
        }
        catch (Throwable t) {
            Log.LOGGER.debug(Log.describe(t));
        }
    }
}
