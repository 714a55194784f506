/*
 * An ApplicationException that carries a message and the exception that caused it.
 */
package unnamed;

public class WrappedException extends ApplicationException {
    public WrappedException(final String message, final Exception innerException) {
        super(message, innerException);
    }
}
