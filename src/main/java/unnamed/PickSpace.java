package unnamed;

/** Where a pick hit: the object in the scene, or the overlay drawn over it. */
public enum PickSpace
{
    /**
     * NONE is for a pick that hit neither the scene nor the overlay.
     */
    NONE, SCENE, OVERLAY
}
