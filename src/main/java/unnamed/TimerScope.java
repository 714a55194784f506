/*
 * Handle returned by Profiler2.openScope: it notes the time it was created and, on close, writes
 * the elapsed nanoseconds into the owner's claimed durations slot.
 */
package unnamed;

final class TimerScope implements TimerHandle {
    final int index;

    final long startNanos;
    final Profiler2 owner;

    TimerScope(Profiler2 owner, int index) {
        this.owner = owner;
        this.index = index;
        this.startNanos = System.nanoTime();
    }

    @Override
    public void close() {
        long endNanos = System.nanoTime() - startNanos;
        owner.durations[index] = endNanos;
    }
}
