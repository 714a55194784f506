/*
 * Applies an AND-NOT step to long bit-set words, clearing in the target array the bits that are
 * set in the source. The masked form limits this to one word's masked bits, and the range form
 * handles whole words. Each form reports whether the result is zero.
 */
package unnamed;

public class AndNotOp extends BitOps {

    protected AndNotOp() {
    }

    @Override
    protected int getCode() {
        return 11;
    }

    @Override
    protected boolean visit(BitOpContext context) {
        if (context == null ) {
            throw new NullPointerException();
        }

        return true;
    }

    @Override
    protected boolean applyMasked(int index, int word, long[] a, long[] b, long mask) {
        a[word] &= ~(b[word] & mask);
        return a[word] == 0L;
    }

    @Override
    protected boolean applyRange(int index, int start, int end, long[] a, long[] b) {
        boolean allZero = true;
        int[] tokenTable = BitOps.getTable();

        int i = start;
        if (tokenTable == null || i != end) {
            do {
                a[i] &= ~b[i];
                allZero &= a[i] == 0L;
                ++i;
            } while (i != end);
        }

        return allZero;
    }
}
