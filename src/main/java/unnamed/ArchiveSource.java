package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the binary section of a data set packet by packet. Each data packet holds one buffer of
 * bytes per channel; the channel readers take them chunk after chunk, each at its own pace.
 * The file is made of pages of 1024 bytes, whose last 4 bytes are a checksum and hold no data.
 */
class ArchiveSource
{
	private static final int PAGE_SIZE = 1024;
	/**
	 * This is PAGE_SIZE less the 4 checksum bytes. Logical offsets count only these data bytes.
	 */
	private static final int PAGE_DATA = 1020;
	private static final int SECTION_HEADER_SIZE = 32;
	private static final int DATA_PACKET = 1;
	/** How many rows a column read at once holds. */
	static final int COLUMN_ROWS = 4096;

	private final FileChannel source;
	/** The data set read. */
	final XmlDataSet context;
	/** The playback mode the reading was asked with. */
	final int mode;
	private final SegmentReader[] channels;
	private final List<ChunkReader> chunks = new ArrayList<>();
	private long next;
	private final long end;

	ArchiveSource(FileChannel source, XmlDataSet dataSet, int mode) throws IOException {
		this.source = source;
		this.context = dataSet;
		this.mode = mode;
		long start = toLogical(dataSet.offset);
		ByteBuffer header = read(start, SECTION_HEADER_SIZE);
		header.getLong();
		long sectionLength = header.getLong();
		long dataOffset = header.getLong();
		this.next = toLogical(dataOffset);
		this.end = start + sectionLength;
		this.channels = new SegmentReader[dataSet.variables.length];
		for (int i = 0; i < channels.length; i++) {
			channels[i] = new SegmentReader(this, i, dataSet.variables[i]);
		}
	}

	/** The rows from the given one on, a column of rows at a time. */
	Iterator<Column2> iteratorFrom(int row) throws IOException {
		for (int r = 0; r < row && hasMoreColumns(); r++) {
			for (SegmentReader channel : channels) {
				channel.readNumber();
			}
		}
		return new ReadIterator(this, new Column2(context, COLUMN_ROWS));
	}

	/** The next rows, as many as the request holds (fewer at the end). */
	Column2 readColumn(Column2 request) throws IOException {
		return context.createSample(request.columns, channels);
	}

	boolean hasMoreColumns() {
		return channels.length > 0 && channels[0].hasMore();
	}

	/** The chunk of the given number (from 0), read from the file when first asked; null past the end. */
	synchronized ChunkReader getChunk(int segment) throws IOException {
		// Packets are read once, in file order, and kept, so a chunk asked for again is not read
		// from the file again.
		while (chunks.size() <= segment) {
			ChunkReader chunk = readPacket();
			if (chunk == null) {
				return null;
			}
			chunks.add(chunk);
		}
		return chunks.get(segment);
	}

	/** The next data packet's channel buffers, skipping index and empty packets; null at the end. */
	private ChunkReader readPacket() throws IOException {
		while (next + 4 <= end) {
			ByteBuffer head = read(next, 4);
			int type = head.get() & 0xFF;
			head.get();
			// The stored length is one less than the packet's, so a packet runs from 1 to 65536
			// bytes.
			int length = (head.getShort() & 0xFFFF) + 1;
			long at = next;
			// This advances before the type check, so skipped packets are passed over too.
			next += length;
			if (type != DATA_PACKET) {
				continue;
			}
			ByteBuffer packet = read(at, length);
			packet.position(4);
			int count = packet.getShort() & 0xFFFF;
			int[] sizes = new int[count];
			for (int i = 0; i < count; i++) {
				sizes[i] = packet.getShort() & 0xFFFF;
			}
			ByteBuffer[] buffers = new ByteBuffer[count];
			for (int i = 0; i < count; i++) {
				ByteBuffer slice = packet.slice();
				slice.limit(sizes[i]);
				// slice() gives big-endian order, so the order is set again. The second slice
				// makes each buffer start at 0 with a capacity equal to its size.
				buffers[i] = slice.slice().order(ByteOrder.LITTLE_ENDIAN);
				packet.position(packet.position() + sizes[i]);
			}
			return new ChunkReader(buffers);
		}
		return null;
	}

	/** The bytes at a logical offset (checksums left out), little-endian. */
	private ByteBuffer read(long logical, int length) throws IOException {
		ByteBuffer out = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		while (out.hasRemaining()) {
			long inPage = logical % PAGE_DATA;
			// A part never crosses the end of a page's data, so checksum bytes never land in the
			// buffer.
			int n = (int) Math.min(out.remaining(), PAGE_DATA - inPage);
			ByteBuffer part = out.slice();
			part.limit(n);
			// Example: logical 2500 is in page 2 (2500 / 1020), 460 bytes in, so it sits at
			// physical 2 * 1024 + 460 = 2508.
			long physical = logical / PAGE_DATA * PAGE_SIZE + inPage;
			while (part.hasRemaining()) {
				// A positional read may fill only part of the buffer; -1 means the file ended
				// early.
				if (source.read(part, physical + part.position()) < 0) {
					throw new EOFException();
				}
			}
			out.position(out.position() + n);
			logical += n;
		}
		out.flip();
		return out;
	}

	private static long toLogical(long physical) {
		// This is the inverse of the mapping in read: physical 2508 gives 2 * 1020 + 460 = 2500.
		// An offset inside a page's checksum bytes maps onto the next page's data.
		return physical / PAGE_SIZE * PAGE_DATA + physical % PAGE_SIZE;
	}
}
