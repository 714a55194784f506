package unnamed;

import java.lang.management.ManagementFactory;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/** Times of the running program: its start, the time now, and the time since a mark. */
public final class TimeUtil2 {

    /**
     * The zone is read once, when the class loads; a later change of the default zone is not
     * followed.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());
    /**
     * The first mark measures from class loading.
     */
    private static long lastMark = System.nanoTime();

    private TimeUtil2() {
    }

    /** When the program was started, in milliseconds since the epoch. */
    public static long getStartTime() {
        return ManagementFactory.getRuntimeMXBean().getStartTime();
    }

    /** The time now, in milliseconds since the epoch. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** A time in milliseconds since the epoch as local date and time. */
    public static String format(long millis) {
        return FORMAT.format(Instant.ofEpochMilli(millis));
    }

    /** Logs the milliseconds passed since {@code startMillis} under the label. */
    public static void logElapsed(String label, long startMillis) {
        // No separator is added, so the label carries its own: "load: " gives "load: 120 ms".
        Log.LOGGER.debug(label + (System.currentTimeMillis() - startMillis) + " ms");
    }

    /** Sets a mark; with {@code log}, logs the time since the previous mark. Returns that time in nanoseconds. */
    public static synchronized long mark(boolean log) {
        long now = System.nanoTime();
        long elapsed = now - lastMark;
        lastMark = now;
        if (log) {
            // 1,500,000 ns is logged as "1.500 ms".
            Log.LOGGER.debug(String.format("%.3f ms since the last mark", elapsed / 1e6));
        }
        return elapsed;
    }
}
