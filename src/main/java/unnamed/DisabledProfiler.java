/*
 * Profiler2 that records nothing: startWeighted returns the inherited handle, whose close runs
 * this empty stop, and openScope returns a NoopTimerHandle.
 */
package unnamed;

class DisabledProfiler extends Profiler2 {

    DisabledProfiler(String label, int capacity) {
        super(label, capacity);
    }

    @Override
    public TimerHandle startWeighted(long weight) {
        return handle;
    }

    @Override
    public void stop() {}

    @Override
    public TimerHandle openScope(long weight) {
        return new NoopTimerHandle();
    }
}
