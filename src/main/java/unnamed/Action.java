package unnamed;

/** Keys of the path properties of an object that rules can read: its path by names or by types. */
public enum Action implements Key {
    /**
     * The declaration order fixes the ordinals, so new keys go at the end.
     */
    PATH_NAME,
    PATH_TYPE
}
