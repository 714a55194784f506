package unnamed;

/** A mutable count, for counting inside lambdas. */
public final class LongCounter {
	/**
	 * A plain field: increments made from several threads at once can be lost.
	 */
	private long value;

	public LongCounter(long start) {
		this.value = start;
	}

	public void increment() {
		value++;
	}

	public long get() {
		return value;
	}
}
