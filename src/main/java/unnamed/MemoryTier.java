package unnamed;

/** Heap sizes below which the graphics settings step down their quality. */
public enum MemoryTier {
    /**
     * Declared in rising order of threshold, so their ordinals follow the heap size.
     */
    VERYLOW(1.0f),
    LOW(1.5f),
    MEDIUM(2.5f),
    HIGH(4.0f);

    private final float thresholdGb;

    MemoryTier(float thresholdGb) {
        this.thresholdGb = thresholdGb;
    }

    /** The least maximum heap, in gigabytes, that this tier asks for. */
    public float getThresholdGb() {
        return thresholdGb;
    }
}
