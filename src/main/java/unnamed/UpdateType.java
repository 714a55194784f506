package unnamed;

/** What an update did to an entry: added it, changed it or left it as it was. */
public enum UpdateType {
    ADD,
    MODIFY,
    /**
     * The entry is left unchanged by the update.
     */
    NONE
}
