package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The kinds of node in a node file. On disk each node starts with its type code (a short) and the
 * length of its content (an int); the code of a type is its ordinal plus one.
 */
public enum NodeType {
	/**
	 * The order fixes the type codes on disk: inserting or moving a constant changes the code of
	 * every later one.
	 */
	UNDEFINED,
	IGNORE,
	ROOT,
	CHECKSUM_BEGIN,
	CHECKSUM_END,
	TOC,
	VERSION,
	VERSION_SOFTWARE,
	META_DATA,
	NUM_POINTS_GLOBAL,
	FILE_IND_COUNT,
	NUM_NODES_GLOBAL,
	POINTER,
	NAME,
	SOURCE_TYPE,
	DATE_CREATED,
	ELAPSED_CREATED,
	DATE_SURVEY,
	DATE_MODIFIED,
	GRID_SIZE,
	MAX_GRANULARITY,
	COORD_PRECISION,
	BB_32F_XYZ,
	RANGED_META,
	TRANSFORMATION,
	MAX_STATIONS,
	MAX_DISTANCE,
	ALLNODE_HEAVY_DATA,
	SMALLNODE_DATA,
	ALLNODE_INDEX,
	SMALLNODE_INDEX,
	ALLNODE_INDEX_CHECKSUM,
	LOCATOR,
	NAME_PREFIX,
	VIEW,
	VIEW_CUBEMAP,
	RAW_FILE,
	RAW_IMAGE,
	LOC_TYPE,
	LOC_SOURCE,
	PRODUCER_NAME,
	END,
	HEADER;

	/** Bytes before a node's content: its type code and its length. */
	public static final int HEADER_SIZE = Short.BYTES + Integer.BYTES;

	/**
	 * values() returns a new array on each call; one copy is kept for fromCode.
	 */
	private static final NodeType[] VALUES = values();

	public short getCode() {
		return (short) (ordinal() + 1);
	}

	public int getHeaderSize() {
		return HEADER_SIZE;
	}

	public static NodeType fromCode(int code) {
		// Codes 1 to the number of types map back, so code 3 is ROOT; 0, negative and unknown
		// codes give UNDEFINED.
		return code >= 1 && code <= VALUES.length ? VALUES[code - 1] : UNDEFINED;
	}

	public static int readSize(DataInput in) throws IOException {
		return in.readInt();
	}

	public static void writeSize(DataOutput out, long size) throws IOException {
		// Only the low 32 bits of the size are kept.
		out.writeInt((int) size);
	}

	/** Reads a big-endian unsigned value of the given number of bytes (at most 8). */
	public static long readValue(DataInput in, int size) throws IOException {
		long value = 0;
		// Each byte shifts in at the bottom, so bytes 01 02 read as 258; size 0 gives 0, and past
		// 8 bytes the first ones are shifted out.
		for (int i = 0; i < size; i++)
			value = (value << 8) | in.readUnsignedByte();
		return value;
	}

	/** Writes the value big-endian in the given number of bytes; returns the bytes written. */
	public static int writeValue(DataOutput out, long value, int size) throws IOException {
		// Highest byte first; only the low size bytes of the value go out, so 258 written in one
		// byte becomes 2.
		for (int i = size - 1; i >= 0; i--)
			out.writeByte((int) (value >>> (8 * i)));
		return size;
	}

	public static int readByte(DataInput in, int size) throws IOException {
		return (int) readValue(in, size);
	}

	public static int writeByte(DataOutput out, byte value, int size) throws IOException {
		// The mask keeps a negative byte from filling wider fields with sign bits: -1 in two bytes
		// is written as 00 FF, not FF FF.
		return writeValue(out, value & 0xFF, size);
	}

	public static int readInt(DataInput in, int size) throws IOException {
		// Fewer than 4 bytes never read as negative; with 4 bytes the cast can give a negative
		// int.
		return (int) readValue(in, size);
	}

	public static int writeInt(DataOutput out, int value, int size) throws IOException {
		return writeValue(out, value, size);
	}

	public static int writeLongValue(DataOutput out, long value, int size) throws IOException {
		return writeValue(out, value, size);
	}

	/** Writes the number as a float (4 bytes) or a double (8 bytes); returns the bytes written. */
	public static int writeDoubleValue(DataOutput out, double value, int size) throws IOException {
		// Any size other than 4 writes a double; the return value tells which was written.
		if (size == Float.BYTES) {
			out.writeFloat((float) value);
			return Float.BYTES;
		}
		out.writeDouble(value);
		return Double.BYTES;
	}

	/** The longest text {@link #writeString} writes: its length is one byte. */
	public static final int MAX_STRING_LENGTH = 255;

	/** Writes a short text: its length (one byte, at most 255 characters kept), then its characters. */
	public static int writeString(DataOutput out, String text) throws IOException {
		// Null is written as an empty text; longer texts are cut to 255 characters so the length
		// fits in one byte.
		String s = text == null ? "" : text.length() > MAX_STRING_LENGTH ? text.substring(0, MAX_STRING_LENGTH) : text;
		out.writeByte(s.length());
		out.writeChars(s);
		// One length byte plus two bytes per character, e.g. "abc" takes 7.
		return 1 + s.length() * Character.BYTES;
	}

	public static String readString(DataInput in) throws IOException {
		// Read unsigned, so lengths 128 to 255 come back as written.
		int length = in.readUnsignedByte();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(in.readChar());
		return sb.toString();
	}

	/** Writes a text of any length: its length as an int when asked, then its characters. */
	public static int writeStringValue(DataOutput out, String text, boolean withLength) throws IOException {
		String s = text == null ? "" : text;
		// readStringValue always reads an int length first, so text written without one must be
		// read some other way.
		if (withLength)
			out.writeInt(s.length());
		out.writeChars(s);
		return (withLength ? Integer.BYTES : 0) + s.length() * Character.BYTES;
	}

	public static String readStringValue(DataInput in) throws IOException {
		int length = in.readInt();
		// A negative length reads no characters and gives an empty text.
		StringBuilder sb = new StringBuilder(Math.max(0, length));
		for (int i = 0; i < length; i++)
			sb.append(in.readChar());
		return sb.toString();
	}
}
