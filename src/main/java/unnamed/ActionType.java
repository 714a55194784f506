package unnamed;

import java.util.Locale;

/**
 * The actions the parts of the program ask of each other (through the
 * application context) and the view actions offered in context menus.
 */
public enum ActionType {
    UNKNOWN,
    SHOW,
    HIDE,
    ISOLATE,
    LOCATE,
    CREATE_ITEM,
    DELETE_ITEMS,
    DELETE_ITEM_GROUP,
    AFTER_DELETE_NODE,
    SET_ITEM_CREATE_MODE_CLASS,
    PROPAGATE_CURSOR3D_CHANGE,
    UPDATE_3DVIEW,
    APPLY_NODE_IN_SITE_LEVEL_COMPONENT,
    APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL,
    AFTER_CHANGE_LOCATOR_IN_CURRENT_WINDOW,
    SWITCH_LOCATOR_SCANUHDMODE,
    CREATE_POV_WINDOW,
    SHOW_POV_WINDOW,
    BEFORE_SET_POV_PANEL,
    SET_POV_PANEL,
    BEFORE_CLOSE_POV_WINDOW,
    CLOSE_POV_WINDOW;

    private String key() {
        // Locale.ROOT keeps the key the same under every locale; SHOW gives "action.show".
        return "action." + name().toLowerCase(Locale.ROOT);
    }

    /** The text of the action in menus. */
    public LocalizedText getLabel() {
        return new LocalizedText(key());
    }

    /** The tooltip of the action in menus. */
    public LocalizedText getTooltip() {
        // For SHOW this is "action.show.tooltip".
        return new LocalizedText(key() + ".tooltip");
    }
}
