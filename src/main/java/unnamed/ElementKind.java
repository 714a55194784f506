package unnamed;

/** What part of an object a pick hit: a vertex, an edge, a face, or some other detail. */
public enum ElementKind
{
    /**
     * DETAIL covers any part of an object that is not a vertex, edge or face.
     */
    NONE, VERTEX, EDGE, FACE, DETAIL
}
