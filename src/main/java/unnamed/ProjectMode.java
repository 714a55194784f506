package unnamed;

/** The mode a project is in; stored by its ordinal. */
public enum ProjectMode {
    DESIGN
}
