package unnamed;

/** How the screen-space error of an octree node is estimated when choosing what to draw. */
public enum ErrorMetric {
    /**
     * Constants carry ordinals by position, so inserting or reordering shifts any stored ordinal.
     */
    DEFAULT,
    LEGACY,
    HYBRID,
    EYE_BASED,
    EINSTEIN,
    CLOSE_TO_PIXEL,
    PROJECT_BB,
    PROJECT_BB_BERNARD,
    BOUNDING_BOX_INTERSECTS_FRUSTUM,
    BOUNDING_SPHERE_INTERSECTS_FRUSTUM,
    INTERSECTS_FRUSTUM_ADAPTIVE
}
