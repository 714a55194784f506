/*
 * Serves the contents of a byte buffer as a line source that is always ready, looping and
 * reversed, and whose points a codec decodes. Each iterator gets its own duplicate of the buffer,
 * which shares the bytes but has its own position and limit. Concurrent iterators therefore do not
 * disturb each other or the stored buffer.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;

class ByteBufferPointSequence implements LineSource {
	private final int totalLength;
	private final int elementSize;

	private final ByteBuffer buffer;

	private final Codec decoder;

	private final String label;

	ByteBufferPointSequence(int totalLength, int elementSize, ByteBuffer buffer, Codec decoderPoint2, String label) {
		this.totalLength = totalLength;
		this.elementSize = elementSize;
		this.buffer = buffer;
		this.decoder = decoderPoint2;
		this.label = label;
	}

	@Override
	public long getSize() {
		// Integer division drops a trailing partial element, and an elementSize of 0 throws
		// ArithmeticException.
		return totalLength / elementSize;
	}

	@Override
	public CompletableFuture<Boolean> readyFuture() {
		return CompletableFuture.completedFuture(true);
	}

	@Override
	public boolean isLooping() {
		return true;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public boolean isReversed() {
		return true;
	}

	@Override
	public Iterator<Point2> iteratorAt(int partitionIndex) {
		ByteBuffer localBuffer = buffer.duplicate();

		return decoder.decode(partitionIndex, localBuffer);
	}

}
