package unnamed;

/**
 * Display state of a tile, patch or property: HIDDEN and SHOWN for scene objects (DEBUG shows
 * a tile with its debug outline), HIDE for properties that are not listed to the user.
 */
public enum Visibility {
    HIDDEN,
    SHOWN,
    DEBUG,
    /**
     * HIDE is for properties and HIDDEN for scene objects; one does not stand for the other.
     */
    HIDE
}
