package unnamed;

/** What writing the buffered cells of an import gave: the bytes put into the shared data file and how many cells they hold. */
public class WriteSummary {
    /**
     * Both counts are longs, so totals past Integer.MAX_VALUE still fit.
     */
    public final long dataBytes;
    public final long entryCount;

    public WriteSummary(long dataBytes, long entryCount) {
        this.dataBytes = dataBytes;
        this.entryCount = entryCount;
    }
}
