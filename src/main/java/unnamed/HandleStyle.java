package unnamed;

/** The state a handle or outline is drawn in; picks its colour and appearance. */
public enum HandleStyle {
    UNSELECTED,
    SELECTED,
    HOVERED,
    SELECTED_VERTEX
}
