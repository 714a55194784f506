/*
 * Checks two word arrays for shared set bits without writing to either. visit clears dirty, later
 * masked and range calls set it once any dest word overlaps its src word, and each call returns
 * whether the dest words it read were zero.
 */
package unnamed;

public class AndFlagBitOps extends BitOps {
    /*
     * Operator constructor
     */
    protected AndFlagBitOps() {
    }

    @Override
    protected int getCode() {
        return 3;
    }

    @Override
    protected boolean visit(BitOpContext ctx) {
        if (ctx == null) throw new NullPointerException();
        dirty = false;
        return false;
    }

    @Override
    protected boolean applyMasked(int kndx, int destOffset, long[] dest, long[] src, long mask) {
        long dres = dest[destOffset];
        // Only bits inside mask count for overlap, but the return tests the whole dest word: dest
        // 0b10, src 0b10, mask 0b01 leaves dirty unchanged and returns false.
        dirty |= (dres & src[destOffset] & mask) != 0;
        return dres == 0;
    }

    @Override
    protected boolean applyRange(int kndx, int destOffset, int to, long[] dest, long[] src) {
        boolean result = true;
        int[] ndxArray = getTable();
        // without a lookup table the first word is processed before the end check
        for (int ndx = destOffset; (ndxArray == null && ndx == destOffset) || ndx != to; ndx++) {
            long dres = dest[ndx];
            dirty |= (dres & (src[ndx])) != 0;
            result &= (dres == 0);
        }
        return result;
    }

    protected boolean dirty;
}
