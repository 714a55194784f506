package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The action of the "remove" button of a settings form: asks the object the form edits to remove
 * itself, through its {@link Action2#REMOVE} operation.
 */
class RemoveHandler extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private final transient SettingsPanelBuilder owner;
    private final transient BindingFactory factory;

    RemoveHandler(final SettingsPanelBuilder owner, final String name, final BindingFactory factory) {
        super(name);
        this.owner = owner;
        this.factory = factory;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Without a factory, or unless REMOVE is ENABLED, the click does nothing.
        if (factory == null || factory.getState(Action2.REMOVE, null) != AccessMode.ENABLED) {
            return;
        }
        // A refused removal is only logged.
        if (!factory.store(Action2.REMOVE, Boolean.TRUE, false)) {
            Log.LOGGER.warn("remove refused by " + factory.getName() + " in " + owner.getClass().getSimpleName());
        }
    }
}
