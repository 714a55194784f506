package unnamed;

import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.PrintStream;

/**
 * Keeps a component bound by a {@link ComponentBinder} ready for drops: a drop target is attached when the
 * component gets a parent and taken away when it loses it.
 */
class HierarchyHandler implements HierarchyListener {

    final ComponentBinder binder;
    final PrintStream out;
    final Component component;

    HierarchyHandler(ComponentBinder binder, PrintStream out, Component component) {
        this.binder = binder;
        this.out = out;
        this.component = component;
    }

    @Override
    public void hierarchyChanged(HierarchyEvent event) {
        // Every hierarchy event runs this, not only a change of parent. While a parent is present,
        // each event makes a new drop target.
        if (component.getParent() == null) {
            // Setting null detaches the component from its drop target.
            component.setDropTarget(null);
            ComponentBinder.log(out, "Drop target removed");
        } else {
            // The DropTarget constructor installs itself on the component, so the new object need
            // not be kept.
            new DropTarget(component, binder.listener);
            ComponentBinder.log(out, "Drop target added");
        }
    }
}
