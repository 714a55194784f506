package app.image;

import java.util.concurrent.atomic.AtomicLong;

/**
 * This class provides a unique ID generator. The first value returned is 1.
 */
class IdGenerator {
	private IdGenerator() {

	}

	private static AtomicLong counter = new AtomicLong(1L);

	/**
	 * Generates the next ID in the sequence of reference IDs.
	 *
	 * @return The next <code>long</code> value in the ID sequence
	 */
	static long nextId() {
		return counter.getAndIncrement();
	}
}
