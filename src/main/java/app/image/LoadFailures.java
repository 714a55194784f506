package app.image;

import java.util.concurrent.CompletionException;

/** Turns the failure of an asynchronous load into the exception that the waiting future ends with. */
final class LoadFailures {

    private LoadFailures() {
    }

    /**
     * The exception for a load of {@code source} that failed with {@code failure} while it was
     * retried after {@code cause}.
     */
    static CompletionException translate(final Buffer2<?> source, final Throwable failure, final Throwable cause) {
        // Unwraps one CompletionException so the new exception does not nest another.
        final Throwable inner = failure instanceof CompletionException && failure.getCause() != null ? failure.getCause() : failure;
        final CompletionException result = new CompletionException("Cannot load " + source, inner);
        // The earlier cause is kept as suppressed, unless it is the very throwable already
        // wrapped.
        if (cause != null && cause != inner) {
            result.addSuppressed(cause);
        }
        return result;
    }
}
