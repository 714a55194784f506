/*
 * Copies words from a source long bit-set array into a target array, either one word under a mask
 * or a range of whole words. Each form reports whether the copied result is zero.
 */
package unnamed;

public class CopyOp extends BitOps {

    protected CopyOp() {
    }

    @Override
    protected int getCode() {
        return 5;
    }

    @Override
    protected boolean visit(BitOpContext context) {
        return true;
    }

    @Override
    protected boolean applyMasked(int type, int i, long[] a, long[] b, long mask) {
        a[i] = b[i] & mask;
        return a[i] == 0L;
    }

    @Override
    protected boolean applyRange(int type, int start, int end, long[] a, long[] b) {
        boolean allZero = true;
        int[] tokenTable = BitOps.getTable();

        int i = start;
        if (tokenTable == null || i != end) {
            do {
                a[i] = b[i];
                allZero &= a[i] == 0L;
                ++i;
            } while (i != end);
        }

        return allZero;
    }
}
