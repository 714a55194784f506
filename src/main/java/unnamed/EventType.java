package unnamed;

/**
 * Kinds of application events: why a {@link Selection} was made, and the events components register for.
 */
public enum EventType {
    /** No reason given. */
    UNDEFINED,
    /** The selected objects changed. */
    SELECTION_CHANGED,
    /** The graphics settings were changed and the views must apply them. */
    ON_UPDATE_GRAPHICAl_SETTINGS
}
