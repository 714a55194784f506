/*
 * When the ViewState gains focus, its parent container is repainted so the surrounding area
 * redraws; losing focus triggers nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusRepaintListener implements FocusListener
{
    final ViewState panel;

    FocusRepaintListener(ViewState kn) {
        panel = kn;
    }

    public void focusGained(FocusEvent focusevent)
    {
        panel.getParent().repaint();
    }

    public void focusLost(FocusEvent focusevent)
    {
    }
}
