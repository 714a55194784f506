package unnamed;

import java.awt.Component;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Helpers of the context menus of the scene objects: the run flags they test and the view a
 * component belongs to.
 */
final class MenuUtil {

    private MenuUtil() {
    }

    static int getItemFlags() {
        return Counter.getFlags();
    }

    static int getMenuFlags() {
        return Counter.getFlags();
    }

    /** The kind of the view the component is (or lies in); the point of view when it is in none. */
    static Filter5 getViewFor(Component component) {
        // The component itself when it is an AudioDevice, else the nearest enclosing one; null
        // when there is neither.
        AudioDevice device = component instanceof AudioDevice d ? d
                : (AudioDevice) SwingUtilities.getAncestorOfClass(AudioDevice.class, component);
        // A device without a view type also falls back to POV.
        return device != null && device.getViewType() != null ? device.getViewType() : Filter5.POV;
    }

    /** Adds an entry that shows the object in the view of the component: the 3D view, or else the main one. */
    static void addLocateEntries(List<MenuEntry> entries, SceneObject node, Component component) {
        final AppContext3 context = AppContext3.getInstance();
        final FilterView filterView = context.getFilterView();
        // A Node4 is named by its title, any other node by its hit name.
        LocalizedText text = new LocalizedText(node instanceof Node4 n ? n.getTitle() : node.getHitName());
        // The 3D locate needs the filter view; without one the main locate is used even from a 3D
        // view.
        if (getViewFor(component) == Filter5.VIEW3D && filterView != null) {
            entries.add(new MenuAction(text, () -> context.locateIn3D(node, filterView, null)));
        } else {
            entries.add(new MenuAction(text, () -> context.locate(node, null, false, AppSettings.autoScale)));
        }
    }
}
