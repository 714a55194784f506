package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The action of the "localize" button of a settings form: switches the localizing of the object
 * on and off. The state is kept as the action's {@link #SELECTED_KEY}, which the button shows.
 */
class LocalizeHandler extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private final transient SettingsPanelBuilder owner;

    LocalizeHandler(final SettingsPanelBuilder owner, final String name) {
        super(name);
        this.owner = owner;
        // Starts off; isLocalizing also treats a missing or non-Boolean value as off.
        putValue(SELECTED_KEY, Boolean.FALSE);
    }

    public boolean isLocalizing() {
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final boolean on = !isLocalizing();
        // Setting SELECTED_KEY also updates the selected state of any button bound to this action.
        putValue(SELECTED_KEY, on);
        Log.LOGGER.debug("localize " + on + " in " + owner.getClass().getSimpleName());
    }
}
