/*
 * Sets bits in dest and ignores src: masked calls OR the mask into one word, range calls set whole
 * words to all ones, and both return false.
 */
package unnamed;

public class FillBitOps extends BitOps {
    /*
     * Operator constructor
     */
    protected FillBitOps() {
    }

    @Override
    protected int getCode() {
        return 0;
    }

    @Override
    protected boolean visit(BitOpContext ctx) {
        return true;
    }

    @Override
    protected boolean applyMasked(int kndx, int destOffset, long[] dest, long[] src, long mask) {
        // mask 0b0110 on dest 0b0001 gives 0b0111.
        dest[destOffset] |= mask;
        return false;
    }

    @Override
    protected boolean applyRange(int kndx, int destOffset, int to, long[] dest, long[] src) {
        int[] ndxArray = getTable();
        // without a lookup table the first word is processed before the end check
        for (int ndx = destOffset; (ndxArray == null && ndx == destOffset) || ndx != to; ndx++) {
            dest[ndx] = -1;
        }
        return false;
    }
}
