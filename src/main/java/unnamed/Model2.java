package unnamed;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The data model of the project that is open, with the connection to the server it is kept in
 * sync with. At most one model is current at a time.
 */
public class Model2 {

    /** Sends requests to the server of a model and hands the replies on. */
    public interface Connection {
        /** Sends the request; the reply is handed to {@code reply} when it arrives. */
        void send(Map<String, String> request, Consumer<Map<String, String>> reply);
    }

    /**
     * Volatile so that a model made current on one thread is seen by the others; setting and
     * reading are single writes and reads with no locking.
     */
    private static volatile Model2 current;
    private static volatile DefaultSyncManager syncManager;

    /** The groups of the model by name. */
    final Map<String, Item3> groupsByName = new ConcurrentHashMap<>();
    private final Connection connection;

    public Model2(Connection connection) {
        // A model without a connection is refused at once, so connection() never returns null.
        this.connection = Objects.requireNonNull(connection);
    }

    /** The model that is open, or null. */
    public static Model2 current() {
        return current;
    }

    /** Makes the given model (null for none) the open one. */
    public static void setCurrent(Model2 model) {
        current = model;
    }

    public Connection connection() {
        return connection;
    }

    public static DefaultSyncManager getSyncManager() {
        return syncManager;
    }

    public static void setSyncManager(DefaultSyncManager manager) {
        syncManager = manager;
    }
}
