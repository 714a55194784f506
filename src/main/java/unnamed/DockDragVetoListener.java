/*
 * Vetoes drag-and-drop relocation of docked views. While the touch screen feature is enabled,
 * every drag phase from grabbing through dropping is cancelled. Separately, a grab of a view whose
 * window reports itself locked is cancelled whether or not the feature is on. Canceled and
 * searched notifications are ignored.
 */
package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.control.relocator.DockRelocatorEvent;
import bibliothek.gui.dock.control.relocator.VetoableDockRelocatorListener;

class DockDragVetoListener implements VetoableDockRelocatorListener {
    final DockView owner;

    DockDragVetoListener(DockView owner) {
        this.owner = owner;
    }

    public void canceled(DockRelocatorEvent event) {
    }

    public void dragged(DockRelocatorEvent event) {
        if(Feature2.TOUCH_SCREEN.isEnabled()) event.cancel();
    }

    public void dragging(DockRelocatorEvent event) {
        if(Feature2.TOUCH_SCREEN.isEnabled()) event.cancel();
    }

    public void dropped(DockRelocatorEvent event) {
        if(Feature2.TOUCH_SCREEN.isEnabled()) event.cancel();
    }

    public void dropping(DockRelocatorEvent event) {
        if(Feature2.TOUCH_SCREEN.isEnabled()) event.cancel();
    }

    public void grabbed(DockRelocatorEvent event) {
        if(Feature2.TOUCH_SCREEN.isEnabled()) event.cancel();
    }

    public void grabbing(DockRelocatorEvent event) {
        if(Feature2.TOUCH_SCREEN.isEnabled()) event.cancel();

        // The lock check runs even after a touch-screen cancel, so a locked window's view cannot
        // be grabbed even when the feature is off.
        final Dockable dock= event.getDockable();
        if(event.getDockable() instanceof PovDockable2) {
            final PovWindow pov= ((PovDockable2)dock).getPov();
            // Only views backed by a window can be locked; any other dockable passes this check.
            if(pov.isLocked()) {
                event.cancel();
            }
        }
    }

    public void searched(DockRelocatorEvent event) {
    }
}
