package unnamed;

/**
 * State of a synchronised file or document as seen by the watcher and the document dialogs.
 * The IN / OUT states are also matched by name against the status text of a document.
 */
public enum ChangeSource {
    NONE,
    OK,
    FILEOK,
    NEEDUPDATE,
    ERROR,
    CANCELED,
    REMOVED,
    /**
     * The IN and OUT names are matched against status text, so renaming them breaks that match.
     */
    INPENDING,
    INREFUSED,
    INVALIDATED,
    OUTPENDING,
    OUTREFUSED,
    OUTVALIDATED
}
