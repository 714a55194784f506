package unnamed;

/** The kinds of views a document can be shown in. */
public enum ViewKind {
    /** The 3D scene. */
    SCENE,
    /** The key plan, a map of the site from above. */
    KEYPLAN
}
