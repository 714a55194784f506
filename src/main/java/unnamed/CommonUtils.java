package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.file.Path;

/**
 * Small helpers of the node files: the data streams they read from and write to (files, streams,
 * byte arrays and buffers), and a few checks.
 */
public final class CommonUtils {

	private CommonUtils() {
	}

	/** Whether the code is the type code of a known node type. */
	public static boolean isKnownType(int code) {
		// Any code that maps to UNDEFINED counts as unknown.
		return NodeType.fromCode(code) != NodeType.UNDEFINED;
	}

	/** The version of the running Java. */
	public static String javaVersion() {
		return System.getProperty("java.version");
	}

	public static boolean isEmptyPath(Path path) {
		// A path whose text is empty counts the same as null.
		return path == null || path.toString().isEmpty();
	}

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	// ---- input

	public static ByteReader fileReader(File file) throws IOException {
		return new ByteReader(new BufferedInputStream(new FileInputStream(file)));
	}

	public static DataInputStream bytesInput(byte[] data) {
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Reads the buffer from its position on. */
	public static DataInputStream bufferInput(ByteBuffer buffer) {
		return new DataInputStream(new InputStream() {
			@Override
			public int read() {
				// Masking with 0xFF makes the byte -1 read as 255, so it isn't taken for the end
				// of the stream.
				return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) {
				// A zero-length read returns 0 even at the end, as InputStream requires.
				if (len == 0)
					return 0;
				if (!buffer.hasRemaining())
					return -1;
				// Reading moves the buffer's position, so the bytes read are consumed from it.
				int n = Math.min(len, buffer.remaining());
				buffer.get(b, off, n);
				return n;
			}
		});
	}

	public static DataInputStream streamInput(InputStream stream) {
		// An existing DataInputStream is used as it is. Wrapping it in a new buffer could read
		// ahead bytes that its other users would then miss.
		return stream instanceof DataInputStream ? (DataInputStream) stream : new DataInputStream(new BufferedInputStream(stream));
	}

	public static DataInputStream fileStreamInput(FileInputStream stream) {
		return new DataInputStream(new BufferedInputStream(stream));
	}

	// ---- output (unbuffered: what is written is in place at once)

	/** Writes at the file's current position. */
	public static DataOutputStream fileOutput(RandomAccessFile file) {
		// The channel shares the file's pointer, so writes start there and move it forward.
		return new DataOutputStream(Channels.newOutputStream(file.getChannel()));
	}

	public static DataOutputStream streamOutput(OutputStream stream) {
		// An existing DataOutputStream is returned as it is. Nothing else is buffered.
		return stream instanceof DataOutputStream ? (DataOutputStream) stream : new DataOutputStream(stream);
	}

	/** Writes into the buffer from its position on; fails when it is full. */
	public static DataOutputStream bufferOutput(ByteBuffer buffer) {
		return new DataOutputStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				// A full buffer throws an IOException rather than a buffer overflow, so stream
				// callers see the usual failure.
				if (!buffer.hasRemaining())
					throw new IOException("buffer full");
				buffer.put((byte) b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// A write that doesn't fit is refused whole. Writing 5 bytes with 3 left writes
				// none of them.
				if (len > buffer.remaining())
					throw new IOException("buffer full");
				buffer.put(b, off, len);
			}
		});
	}

	/** Writes into the array from its start. */
	public static DataOutputStream bytesOutput(byte[] data) {
		// The array never grows, so output past its length fails.
		return bufferOutput(ByteBuffer.wrap(data));
	}
}
