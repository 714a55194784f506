package unnamed;

/** A failure of the application that the caller is expected to report to the user. */
public class ApplicationException extends Exception {

    /**
     * Fixed serial version; change it only when the serialized form changes.
     */
    private static final long serialVersionUID = 1L;

    public ApplicationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
