package unnamed;

/** How a view projects the scene onto the screen. */
public enum ProjectionMode {
    /**
     * Perspective shrinks distant things; orthographic keeps parallel lines parallel on screen.
     */
    PERSPECTIVE,
    ORTHOGRAPHIC
}
