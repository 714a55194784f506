package unnamed;

/** Where an entry of the unit and type boxes comes from: built into the program or defined by the user. */
public enum UnitKind {
    /**
     * Each unit or type entry is exactly one of these two kinds.
     */
    BUILT_IN,
    USER_DEFINED
}
