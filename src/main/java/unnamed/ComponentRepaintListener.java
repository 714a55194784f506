/*
 * Keeps a ViewState drawn correctly as its component changes. A move only repaints, show and
 * resize recompute layout first, and resize also repaints the parent; hiding does nothing.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ComponentRepaintListener implements ComponentListener {
    final ViewState panel;
    ComponentRepaintListener(ViewState viewState) {
        panel = viewState;
    }

    public void componentHidden(ComponentEvent componentevent)
    {
    }

    public void componentMoved(ComponentEvent componentevent)
    {
        panel.repaint();
    }

    public void componentResized(ComponentEvent componentevent)
    {
        // Layout is refreshed before painting so the repaint uses the new size.
        panel.refreshLayout();
        panel.repaint();
        panel.getParent().repaint();
    }

    public void componentShown(ComponentEvent componentevent)
    {
        panel.refreshLayout();
        panel.repaint();
    }
}
