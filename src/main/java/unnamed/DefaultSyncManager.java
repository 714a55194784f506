package unnamed;

/**
 * Keeps the open model in step with the program that started this one: it holds the
 * arguments that program handed over (none when the user started the program).
 */
public class DefaultSyncManager {

    private static volatile String[] startupArgs;

    /** The arguments handed over at the start, or null when there were none. */
    public static String[] getStartupArgs() {
        String[] args = startupArgs;
        // Cloned on the way out and on the way in, so callers cannot change the stored array.
        return args == null ? null : args.clone();
    }

    public static void setStartupArgs(String[] args) {
        startupArgs = args == null ? null : args.clone();
    }

    private volatile boolean running = true;

    public boolean isRunning() {
        return running;
    }

    /** Stops keeping the model in step (at shutdown): the open model is let go. */
    public void stop() {
        // Once stopped, later calls do nothing: the model is let go and the stop logged only once.
        if (running) {
            running = false;
            Model2.setCurrent(null);
            Log.LOGGER.debug("sync stopped");
        }
    }
}
