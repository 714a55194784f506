/*
 * Tracks the visible part of a ViewState by copying its scroll pane's viewport rectangle into
 * clipArea on each change.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ViewportTracker implements ChangeListener
{
    final ViewState panel;
    ViewportTracker(ViewState kn) {
        panel = kn;
    }

    public void stateChanged(ChangeEvent changeevent)
    {
        // Without a scroll pane, clipArea keeps its previous value.
        if(panel.scrollPane != null)
            panel.clipArea = panel.scrollPane.getViewport().getViewRect();
    }
}
