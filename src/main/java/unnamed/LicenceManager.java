package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The user interface of the licence application, and its requests to the licence server.
 */
public class LicenceManager extends AbstractUi {

    /**
     * Volatile so that a timeout set on any thread is seen by the next request made on another
     * thread.
     */
    private static volatile int timeoutSeconds = 25;

    private InstallRecord record;

    /** How long (in seconds) a request may take before it is given up. */
    public static void setTimeout(int seconds) {
        // Held to at least one second, so a zero or negative value cannot make every request time
        // out as soon as it starts.
        timeoutSeconds = Math.max(1, seconds);
    }

    public static int getTimeout() {
        return timeoutSeconds;
    }

    /**
     * Asks the licence server (the floating licence server on the premises) on a worker thread for the
     * values the request names; the reply holds its answers, none when no server answers.
     */
    public static void request(Map<String, String> params, Consumer<Map<String, String>> reply) {
        // Copied so that changes the caller makes to the map after the call don't reach the worker
        // thread.
        Map<String, String> copy = new HashMap<>(params);
        CompletableFuture.supplyAsync(() -> {
                    Map<String, String> answers = new HashMap<>();
                    CryptlexClient server = CryptlexClient.ON_PREMISE;
                    // With no server available, the reply still comes, with an empty map.
                    if (server.isAvailable())
                        for (String key : copy.keySet())
                            answers.put(key, server.getValueFor(key, null));
                    return answers;
                })
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .thenAccept(reply)
                .exceptionally(e -> {
                    // A timeout or a failure, including one thrown by the reply itself, is only
                    // logged; the reply is then never called.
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
