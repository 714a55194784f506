/*
 * Holds the integer statistics of one bit pass together with the context that owns them.
 */
package unnamed;

public class BitStatsResult {
    /*
     * Result constructor
     */
    protected BitStatsResult(BitOpContext op) {
        owner = op;
    }

    protected transient int hash, offset, length, bitCount, count, firstIndex, lastIndex;
    // Result owner
    final BitOpContext owner;
}
