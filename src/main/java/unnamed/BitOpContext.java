package unnamed;

/**
 * A set of bits kept in 64-bit words, the operand that {@link BitOps} combine word by word.
 * Statistics gathered over the set (first / last word, bit count, hash) are kept in {@link #stats}.
 */
public class BitOpContext {

    long[] words;
    final BitStatsResult stats = new BitStatsResult(this);

    public BitOpContext(int bitCount) {
        // Rounded up to whole words: 65 bits give 2 words, so size() reports 128.
        this.words = new long[Math.max(0, (bitCount + 63) >>> 6)];
    }

    public int size() {
        return words.length * 64;
    }

    public boolean get(int bit) {
        int w = bit >>> 6;
        // Java shifts a long by the low six bits only, so 1L << bit picks the bit within its word;
        // bits past the end read false.
        return w < words.length && (words[w] & (1L << bit)) != 0;
    }

    public void set(int bit, boolean value) {
        int w = bit >>> 6;
        if (w >= words.length) {
            // Grows to at least double the size, so setting bits upward copies rarely; new words
            // start at zero.
            long[] grown = new long[Math.max(w + 1, words.length * 2)];
            System.arraycopy(words, 0, grown, 0, words.length);
            words = grown;
        }
        if (value) {
            words[w] |= 1L << bit;
        } else {
            words[w] &= ~(1L << bit);
        }
    }

    /**
     * Combines {@code other} into this set with the given operation over the words both sets have.
     * Returns whether this set is all zero afterwards.
     */
    public boolean apply(BitOps op, BitOpContext other) {
        // When the operation declines this set, nothing is combined.
        if (!op.visit(this)) {
            return isEmpty();
        }
        // Only the words both sets have are combined; this set's extra words stay as they are.
        int end = Math.min(words.length, other.words.length);
        if (end == 0) {
            return isEmpty();
        }
        op.applyRange(0, 0, end, words, other.words);
        return isEmpty();
    }

    public boolean isEmpty() {
        for (long w : words) {
            if (w != 0) {
                return false;
            }
        }
        return true;
    }
}
