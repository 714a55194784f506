package unnamed;

final class NoopTimerHandle implements TimerHandle {
    @Override
    public void close() {
        // no-op on disable
    }
}
