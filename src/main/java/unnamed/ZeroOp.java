/*
 * Clears bits in a long bit-set array, either the masked bits of one word or every word in a
 * range. The source array is never read.
 */
package unnamed;

public class ZeroOp extends BitOps {

    protected ZeroOp() {
    }

    @Override
    protected int getCode() {
        return 3;
    }

    @Override
    protected boolean visit(BitOpContext context) {
        return true;
    }

    @Override
    protected boolean applyMasked(int index, int word, long[] a, long[] b, long mask) {
        // Clears exactly the mask bits, keeps the others, and reports whether the word became
        // zero.
        a[word] &= ~mask;
        return a[word] == 0L;
    }

    @Override
    protected boolean applyRange(int index, int start, int end, long[] a, long[] b) {
        int[] tokenTable = BitOps.getTable();
        // The range 0 to 32 returns without writing anything. Every path reports true, with no
        // check of the words.
        if (start == 0 && end == 32) {
            return true;
        } else {
            int i = start;

            if (tokenTable == null || i != end) {
                do {
                    a[i] = 0L;
                    ++i;
                } while (i != end);
            }

            return true;
        }
    }
}
