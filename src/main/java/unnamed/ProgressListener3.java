package unnamed;

/** Follows a long task, e.g. the start of the program: its progress, an error, its end. */
public interface ProgressListener3 {

    /**
     * The error arrives as a message text, not as an exception.
     */
    void onError(String error);

    /** @param percent the part done, from 0 to 1 */
    void onProgress(double percent);

    void onComplete();
}
