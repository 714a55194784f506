package unnamed;

/* Base for word-wise operations on arrays of long bit sets. */
public abstract class BitOps {
    static final int TYPE_ONE = 1;
    static final int TYPE_TWO = 2; 
    static final int TYPE_FOUR = 4;
    static final int TYPE_EIGHT = 8;
    private static int[] table;

    protected BitOps() {
    }

    protected abstract int getCode();
    protected abstract boolean visit(BitOpContext context);

    /* Applies this op to the masked bits of one word; returns whether the word is now zero. */
    protected abstract boolean applyMasked(int index, int bitIndex, long[] a, long[] b, long mask);

    /* Applies this op to the words from start to end; returns whether all of them are now zero. */
    protected abstract boolean applyRange(int index, int start, int end,long[] a, long[] b);
    protected void onRangeSet(int start, int end) {
    }

    protected final boolean isAllZero(long[] a) {
        int count = a.length;
        int i = 0;
        if ( getTable() == null || i < count) {
            do {
                if (a[i] != 0) {
                    return false;
                }
                i++;
            } while (i < count);
        }
        return true;
    }

    static {
        if (getTable() == null) {
            setTable(new int[2]);
        }
    }

    public static void setTable(int[] table) {
        BitOps.table = table;
    }

    public static int[] getTable() {
        return table;
    }
}
