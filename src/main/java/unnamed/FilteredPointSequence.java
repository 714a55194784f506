/*
 * Wraps a line source and lets only the points accepted by filter through its stream, forwarding
 * every other query to that source. The original field is stored alongside but never read here.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Stream;

class FilteredPointSequence implements LineSource {

	final LineSource original;
	private final LineSource source;
	private final Predicate filter;

	FilteredPointSequence(LineSource original, LineSource source, Predicate filter) {
		this.original = original;

		this.source = source;
		this.filter = filter;
	}

	@Override
	public Stream<Point2> streamFrom(int firstPoint) {
		Stream<Point2> stream = source.streamFrom(firstPoint);
		return stream != null ? stream
				.filter(filter) : null;
	}

	@Override
	public long getSize() {
		// Reports the unfiltered count, so the filtered stream may yield fewer points than this
		// says.
		return source.getSize();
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
		// Filtered access is available only through streamFrom, and index-based iteration is
		// refused.
		throw new UnsupportedOperationException();
	}

}
