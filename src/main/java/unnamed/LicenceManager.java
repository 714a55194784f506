package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The user interface of the licence application. Without a model server it also answers
 * requests itself: a request comes back as its own reply (the caller then fetches what it
 * asked for directly), unless it takes longer than the timeout.
 */
public class LicenceManager extends AbstractUi {

    private static volatile int timeoutSeconds = 25;

    private InstallRecord record;

    /** How long (in seconds) a request may take before it is given up. */
    public static void setTimeout(int seconds) {
        timeoutSeconds = Math.max(1, seconds);
    }

    public static int getTimeout() {
        return timeoutSeconds;
    }

    /** Answers the request on a worker thread: the reply holds the request's own entries. */
    public static void request(Map<String, String> params, Consumer<Map<String, String>> reply) {
        Map<String, String> copy = new HashMap<>(params);
        CompletableFuture.runAsync(() -> reply.accept(copy))
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .exceptionally(e -> {
                    Log.LOGGER.error(Log.stackTrace(e));
                    return null;
                });
    }

    /** Opens the installation record in the licence application; false when there is none. */
    public boolean open(InstallRecord record) {
        if (record == null) {
            return false;
        }
        this.record = record;
        notifyChanged(record);
        return true;
    }

    /** The installation record that is open, or null. */
    public InstallRecord getRecord() {
        return record;
    }
}
