package unnamed;

/** Kinds of the events a {@link Listenable} dispatches; {@link #ANYTHING} listens for every kind. */
public enum EventKind {
    /**
     * A listener registered for this kind receives events of every kind.
     */
    ANYTHING,
    CHANGED
}
