/*
 * Presents another line source as a shorter sequence by multiplying each requested index by factor
 * and dividing the size by it. Readiness, looping, label and reversal come straight from the
 * source.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

class ScaledPointSequence implements LineSource {

	final LineSource original;
	private final LineSource source;
	private final int factor;

	ScaledPointSequence(LineSource original, LineSource source, int factor) {
		this.original = original;
		this.source = source;
		this.factor = factor;
	}

	@Override
	public Stream<Point2> streamFrom(int firstPoint) {
		return source.streamFrom(firstPoint * factor);
	}

	@Override
	public long getSize() {
		// A source size of 1000 with factor 4 gives 250, and streamFrom(10) reads source position
		// 40. A factor of 0 makes this throw ArithmeticException.
		return source.getSize() / factor;
	}

	@Override
	public CompletableFuture<Boolean> readyFuture() {
		return source.readyFuture();
	}

	@Override
	public boolean isLooping() {
		return source.isLooping();
	}

	@Override
	public String getLabel() {
		return source.getLabel();
	}

	@Override
	public boolean isReversed() {
		return source.isReversed();
	}

	@Override
	public Iterator<Point2> iteratorAt(int partitionIndex) {
		return source.iteratorAt(partitionIndex * factor);
	}

	@Override
	public Iterator<Point2> iterator() {
		// Starts at source partition factor, the same place as iteratorAt(1).
		return source.iteratorAt(factor);
	}

}
