package unnamed;

import bibliothek.gui.dock.DefaultDockable;

/**
 * Ties a dockable of a dock panel to the panel's settings: the dockable is shown unless the settings
 * hold false under its title.
 */
public class DockableHandler {

    private final DefaultDockable dockable;
    private final ConfigStore controller;

    public DockableHandler(final DefaultDockable dockable, final ConfigStore controller) {
        this.dockable = dockable;
        this.controller = controller;
    }

    public DefaultDockable getDockable() {
        return dockable;
    }

    /** Whether the dockable is to be shown. */
    public boolean isShown() {
        // Shown by default: when there is no store, or nothing is stored under the title. The
        // title text is the key, so a renamed dockable reads a different entry.
        return controller == null || controller.getBoolean(dockable.getTitleText(), true);
    }
}
