package unnamed;

/** Progress state of a detection / fitting step. */
public enum Status2 {
    ONGOING,
    DONE_SUCCESS,
    DONE_FAIL;

    public boolean isDone() {
        // Success and failure both count as done.
        return this != ONGOING;
    }
}
