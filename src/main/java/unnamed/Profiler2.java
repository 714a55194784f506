/*
 * Times code in nanoseconds and keeps each duration with a weight in fixed-size ring arrays, then
 * summarizes them as milliseconds per unit of weight. One path is startWeighted followed by stop,
 * which shares a single startTime and so must strictly alternate. The other path is openScope,
 * which claims a slot under a lock and returns a TimerScope that writes the duration when it
 * closes. create hands out the shared disabled instance unless profiling is switched on. Both
 * paths also read or update the token and scope counters in Profiler and Counter.
 */
package unnamed;

import java.util.DoubleSummaryStatistics;
import java.util.stream.IntStream;

public class Profiler2 {
    /**
     * The label is static, so each construction replaces the label that every instance returns.
     */
    private static String label;
    final long[] durations;
    private final long[] weights;
    private final int capacity;
    private int overflowCount = 0;

    private int count = 0;
    /**
     * -1 means no timing is open; startWeighted throws unless it holds -1, and stop sets it back.
     */
    private long startTime = -1;

    /**
     * Closing this handle calls stop through dynamic dispatch, so the disabled subclass's empty
     * stop runs there.
     */
    protected final TimerHandle handle = this::stop;

    Profiler2(String label, int capacity) {
        this.durations = new long[capacity];
        this.weights = new long[capacity];
        this.capacity = capacity;
        Profiler2.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean shouldSample(int sampleEvery) {
        // Example: a count of 6 with sampleEvery 3 gives true; a sampleEvery of 0 throws
        // ArithmeticException.
        return count % sampleEvery == 0;
    }

    public final TimerHandle start() {
        return this.startWeighted(1);
    }

    public TimerHandle startWeighted(long weight) {
        if (startTime != -1) {
            throw new IllegalStateException(messages[0]);
        }
        startTime = System.nanoTime();
        // The weight goes into the slot that stop fills next, count modulo length; with a capacity
        // of 4 and a count of 5, that is slot 1.
        weights[count % durations.length] = weight;
        // Once overflowCount passes capacity, both counters drop by capacity, which keeps their
        // difference and the slot index modulo capacity the same.
        if (overflowCount > capacity){
            overflowCount -= capacity;
            count -= capacity;
        }
        return handle;
    }

    public void stop() {
        long endTime = System.nanoTime();
        long totalDuration = endTime - startTime;

        int[] tokens = Profiler.getTokens();
        durations[count % durations.length] = totalDuration;

        count++;
        // Trace with capacity 4: after the fourth stop, count is 4 and overflowCount is 1, so
        // getStatistics reads indices 0 to 2.
        if (count >= capacity) overflowCount++;

        startTime = -1;

        if (Counter.getScopeCount() == 0) {
            Profiler.setTokens(new int[1]);
        }
    }

    public void reset() {
        count  = 0;
        overflowCount = 0;
    }

    public DoubleSummaryStatistics getStatistics() {
        // Skips open scopes (-1) and zero weights; for example, 3,000,000 ns with weight 2 gives
        // 1.5 ms.
        return IntStream.range(0, count - overflowCount)
                .filter(i -> durations[i] != -1 && weights[i]!=0 )
                .mapToDouble(i -> durations[i] / (1e6 * weights[i]))
                .summaryStatistics();
    }

    public static Profiler2 create(String label, int capacity, boolean enabled) {
        // Returns a fresh instance only when enabled, Profiler logging or enabling is on, and
        // capacity is positive; otherwise it returns the shared disabled instance.
        return enabled && (Profiler.logging || Profiler.enabled) && capacity > 0 ? new Profiler2(label, capacity) : Profiler2.disabled;
    }

    private static Profiler2 disabled;

    public final TimerHandle begin() {
        return openScope(1);
    }

    public TimerHandle openScope(long weight) {
        int[] tokens = Profiler.getTokens();

        // claim a slot
        int idx;
        // The lock makes concurrent callers get distinct indices and a consistent count; the
        // writes to the slot happen after the lock is released.
        synchronized (durations) {
            idx = count % capacity;
            count++;
            if (overflowCount > capacity) {
                overflowCount -= capacity;
                count -= capacity;
            }
            if (count >= capacity) overflowCount++;
        }

        // record raw
        durations[idx] = -1;
        weights[idx] = weight;

        // The slot holds -1 until this scope closes, so getStatistics leaves it out until then.
        TimerScope scope = new TimerScope(this, idx);
        // Without tokens, the scope count in Counter goes up by one through setCount.
        if (tokens == null) {
            int scopeCount = Counter.getScopeCount();
            scopeCount++;
            Counter.setCount(scopeCount);
        }
        return scope;
    }

    private static final String[] messages;

    // decodes the message table
    static {
        // messages must be built before disabled, because the disabled instance takes its label
        // from messages[1]; messages[0] is the text that startWeighted throws.
        String[] strings = new String[2];
        int stringIndex = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0019';
        int offset = -1;
        java.util.Arrays.fill(strings, "");
        if (data.length() > 0)
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0: {
                        key = 57;
                        break;
                    }
                    case 1: {
                        key = 7;
                        break;
                    }
                    case 2: {
                        key = 6;
                        break;
                    }
                    case 3: {
                        key = 109;
                        break;
                    }
                    case 4: {
                        key = 92;
                        break;
                    }
                    case 5: {
                        key = 111;
                        break;
                    }
                    default: {
                        key = 43;
                    }
                }
                chars[i] = (char) (chars[i] ^ (87 ^ key));
                i++;
            } while (i < chars.length);
            strings[stringIndex++] = new String(chars).intern();
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            break;
        }
        messages = strings;
        disabled = new DisabledProfiler(messages[1], 0);
    }
}
