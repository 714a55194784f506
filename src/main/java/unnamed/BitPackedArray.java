package unnamed;

import java.math.BigInteger;
import java.util.function.Supplier;

/**
 * The values of a channel stored bit-packed: each value takes bitWidth bits, read lowest bit
 * first from words of wordBits bits. Bits left over at the end of a segment are carried into the
 * next one (see {@link #bitOffset}). A value is (gain + stored) * scale.
 */
class BitPackedArray extends DelegatingNumberSupplier
{
	/** How many read bits are not used by a value yet. */
	int bitOffset;
	/**
	 * Bits read but not yet used, lowest first; bitOffset says how many are valid.
	 */
	private BigInteger register = BigInteger.ZERO;

	BitPackedArray(int bitWidth, Supplier<Number> words, int count, int wordBits, BitPackedArray carried,
			double gain, double scale) {
		this(new Reader(bitWidth, words, wordBits), count, carried, gain, scale);
	}

	private BitPackedArray(Reader reader, int count, BitPackedArray carried, double gain, double scale) {
		super(() -> (gain + reader.next().doubleValue()) * scale, count);
		// The reader cannot reach this array before super() returns, so the link is made here;
		// next() needs it.
		reader.owner = this;
		if (carried != null) {
			// Takes over the unused bits of the previous segment, so a value split across segments
			// is read whole.
			register = carried.register;
			bitOffset = carried.bitOffset;
		}
	}

	private static final class Reader {
		final int bitWidth, wordBits;
		final Supplier<Number> words;
		final BigInteger mask;
		BitPackedArray owner;

		Reader(int bitWidth, Supplier<Number> words, int wordBits) {
			this.bitWidth = bitWidth;
			this.words = words;
			this.wordBits = wordBits;
			// bitWidth one bits, e.g. 12 gives 0xFFF.
			this.mask = BigInteger.ONE.shiftLeft(bitWidth).subtract(BigInteger.ONE);
		}

		Number next() {
			BitPackedArray a = owner;
			BigInteger wordMask = BigInteger.ONE.shiftLeft(wordBits).subtract(BigInteger.ONE);
			// E.g. bitWidth 12, wordBits 8: the first value reads two words (16 bits) and leaves
			// 4; the second reads one word, 4 + 8 = 12, and leaves none.
			while (a.bitOffset < bitWidth) {
				Number word = words.get();
				BigInteger bits = word instanceof BigInteger ? (BigInteger) word : BigInteger.valueOf(word.longValue());
				a.register = a.register.or(bits.and(wordMask).shiftLeft(a.bitOffset));
				a.bitOffset += wordBits;
			}
			BigInteger value = a.register.and(mask);
			a.register = a.register.shiftRight(bitWidth);
			a.bitOffset -= bitWidth;
			// A value shorter than 64 bits fits a long; wider values stay BigInteger.
			return value.bitLength() < 64 ? (Number) value.longValue() : value;
		}
	}
}
