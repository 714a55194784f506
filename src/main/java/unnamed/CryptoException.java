package unnamed;

/** Thrown when data cannot be encrypted or decrypted, e.g. for a wrong key or damaged data. */
public class CryptoException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * A checked exception: callers must catch it or declare it.
     */
    public CryptoException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
