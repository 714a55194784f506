/*
 * Toggles dest bits wherever src has a bit set, limited by a mask for single words and unmasked
 * for word ranges, and reports whether every written dest word is zero afterwards.
 */
package unnamed;

public class XorAndBitOps extends BitOps {
    /*
     * Operator constructor
     */
    protected XorAndBitOps() {
    }

    @Override
    protected int getCode() {
        return 9;
    }

    @Override
    protected boolean visit(BitOpContext ctx) {
        if (ctx == null) throw new NullPointerException();
        return true;
    }

    @Override
    protected boolean applyMasked(int kndx, int destOffset, long[] dest, long[] src, long mask) {
        // dest 0b0110, src 0b0100, mask all ones gives 0b0010; equal dest and src words with a
        // full mask clear to zero and return true.
        return (dest[destOffset] ^= src[destOffset] & mask) == 0;
    }

    @Override
    protected boolean applyRange(int kndx, int destOffset, int to, long[] dest, long[] src) {
        boolean result = true;
        int[] ndxArray = getTable();
        // without a lookup table the first word is processed before the end check
        for (int ndx = destOffset; (ndxArray == null && ndx == destOffset) || ndx != to; ndx++) {
            dest[ndx] ^= src[ndx];
            result &= (dest[ndx] == 0);
        }
        return result;
    }
}
