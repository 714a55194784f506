package unnamed;

/** Where a child record of a scene object comes from: its default child, its structure, or added by the user. */
public enum ItemCategory {
    DEFAULT,
    STRUCTURE,
    /**
     * Added by the user, not taken from the object's default or structure.
     */
    USER_DEFINED
}
