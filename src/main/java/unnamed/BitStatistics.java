/*
 * Collects statistics over the non-zero words of dest. visit resets the accumulators, and masked
 * and range calls hand each non-zero word to record with index kndx plus the word position.
 * onRangeSet then copies the totals into the stats of the context given at construction.
 */
package unnamed;

public class BitStatistics extends BitOps {
    /*
     * Result constructor
     */
    protected BitStatistics(BitOpContext result_) {
        result = result_;
    }

    @Override
    protected int getCode() {
        return 3;
    }

    @Override
    protected boolean visit(BitOpContext ctx) {
        hash = 1234;
        firstIndex = -1;
        firstValue = 0;
        lastIndex = 0;
        lastValue = 0;
        count = 0;
        bitCount = 0;
        return false;
    }

    @Override
    protected boolean applyMasked(int kndx, int destOffset, long[] dest, long[] src, long mask) {
        long dres = dest[destOffset];
        // Only bits inside mask are recorded, while the return tests the whole dest word.
        long result = dres & (mask);
        if (result != 0) {
            record(kndx + destOffset, result);
        }
        return dres == 0;
    }

    @Override
    protected boolean applyRange(int kndx, int destOffset, int to, long[] dest, long[] src) {
        boolean result = true;
        int[] ndxArray = getTable();

        // without a lookup table the first word is processed before the end check
        for (int ndx = 0; (ndxArray == null && ndx == 0) || ndx != to; ndx++) {

            long dres = dest[ndx];

            if (dres != 0) {
                result = false;
                record(kndx + ndx, dres);
            }

        }
        return result;
    }

    @Override
    protected void onRangeSet(int kndx, int destOffset) {
        int[] ndxArray = getTable();
        result.stats.firstIndex = kndx;
        result.stats.lastIndex = destOffset;
        result.stats.count = count;
        result.stats.bitCount = bitCount;
        // One past the highest set bit of the last recorded word: lastIndex 1 with lastValue 1
        // gives 128 - 63 = 65.
        result.stats.length = ((lastIndex + 1) * 64 - Long.numberOfLeadingZeros(lastValue));
        // With that length, firstIndex 0 and firstValue 4 give 65 - 0 - 2 = 63.
        result.stats.offset = result.stats.length - firstIndex * 64 - Long.numberOfTrailingZeros(firstValue);
        // Folds the 64-bit hash to an int by XORing its upper half onto its lower half.
        result.stats.hash = (int) (hash ^ (hash >> 32));
        if (Counter.current() == 0) {
            int[] stats = new int[3];
            BitOps.setTable(stats);
        }
    }

    private void record(int index, long data) {
        count += 1;
        // Weighting by index plus one makes equal words at different indexes hash differently:
        // index 2 and data 5 on the starting 1234 give 1234 ^ 15 = 1245.
        hash = hash ^ (data * (index + 1));

        if (firstIndex < 0) {
            firstIndex = index;
            firstValue = data;
        }
        lastIndex = index;
        lastValue = data;

        bitCount += Long.bitCount(data);
    }

    protected transient int firstIndex;
    protected transient int lastIndex;
    protected transient long firstValue;
    protected transient long lastValue;
    protected transient int count;
    protected transient int bitCount;
    protected transient long hash;
    final BitOpContext result;
}
