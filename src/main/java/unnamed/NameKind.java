package unnamed;

/** Keys of the naming properties of an object that rules can read. */
public enum NameKind implements Key {
    /** the object's name */
    NAME
}
