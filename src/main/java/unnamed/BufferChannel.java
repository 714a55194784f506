/*
 * Reads a channel description from an XML DOM element (type, bit width, offset, count, scale, gain
 * and a literal value) and later turns a raw ByteBuffer into a DelegatingNumberSupplier that
 * yields one converted sample per call. createChannel depends on the type and bitWidth the
 * constructor set. Widths of 8, 16, 32 and 64 are read through typed views of the buffer. Any
 * other width yields a BitPackedArray that reads from the next larger word and may continue a
 * BitPackedArray passed as padding. scaleValue and applyGain hold the arithmetic the suppliers
 * share.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.function.Supplier;

import org.w3c.dom.Element;

/**
 * Basic channel properties
 */
class BufferChannel
{
	/**
	 * Read by createChannel: with assertions enabled, a float width other than 32 or 64 throws an
	 * AssertionError instead of returning null.
	 */
	static final boolean assertionsDisabled = !DataUtil.class.desiredAssertionStatus();
	/**
	 * Attribute names, type names and log prefixes used below, built once at class load; every
	 * lookup indexes into this table.
	 */
	private static final String[] strings = decodeStrings();

	String nodeName;
	private String type;
	/**
	 * Bits per sample; stays 0 until a type branch sets it.
	 */
	private int bitWidth = 0;
	/**
	 * Multiplied after the offset is added in scaleValue; the default 1.0 leaves values unchanged.
	 */
	double scale = 1.0;
	/**
	 * Added to each raw sample before scaling, and passed with count to computeBitWidth.
	 */
	long offset = 0L;
	long count = 0L;
	private double gain = 0.0;
	/**
	 * When true, bit-packed channels count one extra sample in their size.
	 */
	private boolean padded = false;
	private Number value;
	
	public BufferChannel(Element element)
	{
		this.nodeName = element.getNodeName();
		// Default so getValue returns zero rather than null when the constructor returns early.
		this.value = 0;

		// Without this attribute the type stays unset and only the node name and zero value are
		// kept.
		if (!(element.hasAttribute(strings[18]))) {
			return;
		}
		this.type = element.getAttribute(strings[15]);
		String text = element.getTextContent();
		if (element.hasAttribute(strings[3])) {
			this.gain = Double.valueOf(element.getAttribute(strings[12])).doubleValue();
		}

		if (this.type.equals(strings[9]))
		{
			if ((element.hasAttribute(strings[5])) && (element.hasAttribute(strings[13]))) {
				this.offset = Long.parseLong(element.getAttribute(strings[1]));
				this.count = Long.parseLong(element.getAttribute(strings[8]));
				// The width comes from the offset and count range through DataUtil.
				this.bitWidth = DataUtil.computeBitWidth(this.offset, this.count);
				if (Long.parseLong(element.getAttribute(strings[1])) < 0L)
					this.padded = true;
			}
			// Text present is parsed as a long literal; non-numeric text throws
			// NumberFormatException.
			if ((text != null) && (text.length() > 0)) {
				this.value = Long.parseLong(text);
			}
		}
		else if (this.type.equals(strings[17]))
		{
			// A floating type takes its width from the data type attribute; an unrecognised name,
			// or no attribute, falls back to 64 bits, with a warning only for the unrecognised
			// name.
			if (element.hasAttribute(strings[10])) {
				String dataType = element.getAttribute(strings[2]);
				if (dataType.equals(strings[4]))
					this.bitWidth = 32;
				else if (dataType.equals(strings[11]))
					this.bitWidth = 64;
				else {
					this.bitWidth = 64;
					Log.LOGGER.warn(strings[14] + dataType);
				}
			}
			else {
				this.bitWidth = 64;
			}
			this.value = DataUtil.parseNumber(text, this.nodeName + strings[23], false);
			// Always padded for this type.
			this.padded = true;
		}
		else if (this.type.equals(strings[6]))
		{
			// All three attributes are required; if any is missing the constructor logs and
			// returns with bitWidth 0 and value 0.
			if ((element.hasAttribute(strings[1])) && (element.hasAttribute(strings[8])) && (element.hasAttribute(strings[19]))) {
				this.offset = Long.parseLong(element.getAttribute(strings[1]));
				this.count = Long.parseLong(element.getAttribute(strings[8]));
				if (this.offset < 0L)
					this.padded = true;
				this.scale = Double.parseDouble(element.getAttribute(strings[21]));
				this.bitWidth = DataUtil.computeBitWidth(this.offset, this.count);
			}
			else {
				Log.LOGGER.warn(strings[16] + element.toString());
				return;
			}
			// The literal is gain times raw times scale: gain 2.0, text "5" and scale 0.5 give
			// 5.0.
			if ((text != null) && (text.length() > 0))
				this.value = (this.gain * Long.parseLong(text) * this.scale);
		}
		else
		{
			// Unknown types only log a warning and keep the defaults.
			Log.LOGGER.warn(strings[22] + this.type);
		}
	}

	/**
	 * Each supplier call advances the position of the buffer or its view, so the result is read
	 * once in order; the size passed along is the sample count.
	 */
	public DelegatingNumberSupplier createChannel(ByteBuffer values, DelegatingNumberSupplier padding)
			throws IOException
	{
		String type = this.type;
		if (type.equals(strings[23]))
		{
			if (this.bitWidth == 32) {
				final FloatBuffer buffer = values.asFloatBuffer();
				// Float and double views use the buffer's current byte order; the size is the
				// view's capacity.
				return new DelegatingNumberSupplier(() ->  this.scaleValue(Float.valueOf(buffer.get())), buffer.capacity());
			}
			if (this.bitWidth == 64) {
				final DoubleBuffer buffer = values.asDoubleBuffer();
				return new DelegatingNumberSupplier(() ->  this.scaleValue(Double.valueOf(buffer.get())), buffer.capacity());
			}
			if (!assertionsDisabled)
				throw new AssertionError(strings[7]);
			return null;
		}
		// Only the two integer type names go on; any other type returns null.
		if (!type.equals(strings[0]) && !type.equals(strings[20])) {
			return null;
		}

		Supplier<Number> supplier;
		int size;
		int wordBits = this.bitWidth;
		switch (wordBits)
		{
		case 8:
			// Bytes are masked to 0..255, and the size is the byte limit.
			supplier = () -> values.get() & 0xFF;
			size = values.limit();
		break;
		case 16:
		{
			// order() changes the byte order of values itself, so later views of the same buffer
			// are little endian too.
			final ShortBuffer buffer = values.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			supplier = () -> buffer.get();
			size = buffer.limit();
		}
		break;
		case 32:
		{
			final IntBuffer buffer = values.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
			// Read as unsigned, so the word 0xFFFFFFFF yields 4294967295, not -1.
			supplier = () -> Integer.toUnsignedLong(buffer.get());
			size = buffer.limit();
		}
		break;
		case 64:
		{
			final LongBuffer buffer = values.asLongBuffer();
			supplier = () -> buffer.get();
			size = buffer.limit();
		}
		break;
		default:
			// Other widths are read bit-packed from the next larger word size
			if (this.bitWidth < 8)
			{
				supplier = () -> values.get() & 0xFF;
				wordBits = 8;
			} else {
				if (this.bitWidth < 16)
				{
					final ShortBuffer ib = values.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
					supplier = () -> ib.get() & 0xFFFF;
					wordBits = 16;
				} else {
					if (this.bitWidth < 32)
					{
						final IntBuffer ib = values.asIntBuffer();
						supplier = () -> ib.get() & 0xFFFFFFFF;
						wordBits = 32;
					}
					else
					{
						final LongBuffer ib = values.asLongBuffer();
						// BigInteger keeps words above Long.MAX_VALUE positive.
						supplier = () -> new BigInteger(Long.toUnsignedString(ib.get()));
						wordBits = 64;
					}
				}
			}
			BitPackedArray overflowBits = null;
			if (padding instanceof BitPackedArray) {
				overflowBits = (BitPackedArray)padding;
				// For example, 10 bytes at 12 bits give 80/12 = 6 samples; with a prior array
				// whose bitOffset is 4 they give 84/12 = 7, plus 1 when padded.
				size = (8 * values.limit() + overflowBits.bitOffset) / this.bitWidth + (this.padded ? 1 : 0);
			} else {
				size = 8 * values.limit() / this.bitWidth + (this.padded ? 1 : 0);
			}
			// BitPackedArray receives gain and scale itself and returns here, skipping the
			// conversion below.
			return new BitPackedArray(this.bitWidth, supplier, size, wordBits, overflowBits, this.gain, this.scale);
		}

		// The first integer type adds gain after scaling; the other only scales.
		if (strings[0].equals(this.type)) {
			return new DelegatingNumberSupplier(() -> this.applyGain(this.scaleValue(supplier.get())), size);
		}
		return new DelegatingNumberSupplier(() -> this.scaleValue(supplier.get()), size);
	}

	public Number scaleValue(Number n)
	{
		// Offset 10, sample 5 and scale 2 give (10 + 5) * 2 = 30.0, boxed as a Double.
		return (this.offset + n.doubleValue()) * this.scale;
	}

	public Number applyGain(Number n)
	{
		// Gain is added here: gain 1.5 and input 30 give 31.5.
		return this.gain + n.doubleValue();
	}

	public Number getValue()
	{
		return this.value;
	}

	// Rebuilds the string table from its encoded form
	private static String[] decodeStrings()
	{
		String[] table = new String[24];
		int stored = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\r';
		int index = -1;
		int key = 18;
		boolean lastSource = false;
		// Filling first keeps entries that no chunk reaches from being null.
		java.util.Arrays.fill(table, "");
		if (source.length() > 0)
		while (true)
		{
			index++;
			// index++ skips the length character, so each chunk starts just after it; the first
			// chunk uses the initial chunkLength.
			char[] chars = source.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int mask;
				switch (pos % 7)
				{
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 20;
					break;
				case 3:
					mask = 95;
					break;
				case 4:
					mask = 117;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 42;
					break;
				}
				// Each char is XORed with key ^ mask, and the mask cycles through seven values by
				// position within the chunk.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			}
			while (pos < chars.length);
			table[stored++] = new String(chars).intern();
			// While source remains, the character after the chunk gives the next chunk's length.
			if ((index += chunkLength) < sourceLength)
			{
				chunkLength = source.charAt(index);
				continue;
			}
			if (lastSource)
			{
				return table;
			}
			// The second source is decoded with its own key and first length, and the method
			// returns after it.
			source = "";
			sourceLength = "".length();
			chunkLength = '\u0013';
			index = -1;
			key = 90;
			lastSource = true;
		}
		return table;
	}
}
