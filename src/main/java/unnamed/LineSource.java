package unnamed;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * A sequence of cloud points that can be read in parts: by partition, as a stream from a given
 * point, or filtered. Sources implement the reads they have; the others follow from them. A source
 * may need preparing (loading) before it is read.
 */
public interface LineSource extends Iterable<Point2> {

	/** The points of the partition. */
	default Iterator<Point2> iteratorAt(int partitionIndex) {
		return iterateScene(partitionIndex);
	}

	/** The points read with the parameter (a partition or read flags). */
	default Iterator<Point2> iterateScene(int param) {
		return iterator(param);
	}

	/** The points read with the flags. */
	default Iterator<Point2> iterator(int flags) {
		// iteratorAt, iterateScene, iterator(int) and streamFrom call one another in a circle. A
		// source must override at least one of them, or a read recurses until the stack overflows.
		return streamFrom(0).iterator();
	}

	@Override
	default Iterator<Point2> iterator() {
		return iterator(0);
	}

	/** The points from the given one on. */
	default Stream<Point2> streamFrom(int firstPoint) {
		Iterator<Point2> it = iteratorAt(0);
		// Earlier points are read and dropped, not jumped over; a negative start counts as 0.
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(it, Spliterator.ORDERED), false).skip(Math.max(0, firstPoint));
	}

	/** The number of points in the source; counted by reading them, unless the source knows. */
	default long getSize() {
		// Reads the whole source again on every call.
		return stream(0).count();
	}

	/** The points read with the flags, as a stream. */
	default Stream<Point2> stream(int flags) {
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator(flags), Spliterator.ORDERED), false);
	}

	/** The source with only the points the predicate accepts. */
	default LineSource filter(Predicate<Point2> predicate) {
		return new FilteredPointSequence(this, this, predicate);
	}

	/** Starts what the source needs before it is read; completes with whether it can be read. */
	default CompletableFuture<Boolean> prepare() {
		return CompletableFuture.completedFuture(Boolean.TRUE);
	}

	default CompletableFuture<Boolean> readyFuture() {
		// By default readyFuture calls prepare, so asking isReady may itself start preparing.
		return prepare();
	}

	default boolean isReady() {
		return readyFuture().isDone();
	}

	default boolean isLooping() {
		return false;
	}

	default boolean isReversed() {
		return false;
	}

	default String getLabel() {
		return getClass().getSimpleName();
	}

	/** The key the source's points are cached under. */
	default String cacheKey() {
		return getLabel();
	}

	default boolean isCacheable() {
		return false;
	}

	/** The number of lines (points) the source holds. */
	default long getLineCount() {
		return getSize();
	}

	/** A text telling what the source reads. */
	default String describe() {
		return getLabel();
	}

	/** Starts preparing the source; completes with whether it can be read. */
	default CompletableFuture<Boolean> prepareAsync() {
		return prepare();
	}

	/** Every step-th point of the source. */
	default Stream<Point2> sampleLines(int step) {
		// A step of 0 or less keeps every point. The counter is new for each call and starts at 1,
		// so step 3 keeps the 3rd, 6th, 9th point.
		int s = Math.max(1, step);
		java.util.concurrent.atomic.AtomicLong n = new java.util.concurrent.atomic.AtomicLong();
		return stream(0).filter(p -> n.incrementAndGet() % s == 0);
	}

	/** The points, read in chunks of the given number of lines (one point per chunk). */
	default Iterator<Point2> linesIterator(int chunk) {
		// A chunk of 0 or less gives every point.
		return sampleLines(chunk).iterator();
	}

	/** Whether the source can be read in parts side by side. */
	default boolean isSplittable() {
		return false;
	}

	/** Whether reading can start at any point. */
	default boolean isSeekable() {
		return false;
	}

	/** When the source's data last changed, 0 if it does not tell. */
	default long getTimestamp() {
		return 0L;
	}
}
