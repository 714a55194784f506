/*
 * Checks whether two long bit-set arrays are equal, either under a per-word mask or over a range
 * of whole words. The result builds up in matchSoFar, which visit resets. The apply methods leave
 * both arrays unchanged and only report whether the first array's words are zero.
 */
package unnamed;

public class CompareOp extends BitOps {
    /**
     * Stays true only while every compared word or masked part has matched since the last visit
     * call.
     */
    boolean matchSoFar;

    protected CompareOp() {
    }

    @Override
    protected int getCode() {
        return TYPE_ONE;
    }

    @Override
    protected boolean visit(BitOpContext context) {
        if (context == null ) {
            throw new NullPointerException();
        } else {
            this.matchSoFar = true;
            // Resets the comparison state so that a new pass starts from a match, and returns
            // false where the modifying ops return true.
            return false;
        }
    }

    @Override
    protected boolean applyMasked(int index, int word, long[] a, long[] b, long mask) {
        long value = a[word];
        // Compares only the masked bits. Example: mask 0xF, a=0x12 and b=0x02 keep a match,
        // because both low nibbles are 2.
        this.matchSoFar &= (value & mask) == (b[word] & mask);
        return value == 0L;
    }

    @Override
    protected boolean applyRange(int index, int start, int end, long[] a, long[] b) {
        boolean allZero = true;
        int[] tokenTable = BitOps.getTable();

        int i = start;
        if (tokenTable == null || i != end) {
            do {
                long value = a[i];
                this.matchSoFar &= value == b[i];
                allZero &= value == 0L;
                ++i;
            } while (i != end);
        }

        return allZero;
    }

}
