package unnamed;

/** A unit of volume. */
public enum VolumeUnit implements DisplayItem {
    /**
     * Each factor is cubic metres per unit: 1 l = 0.001 m³, and 1 ft³ = 0.3048³ = 0.028316846592
     * m³.
     */
    METRE3(1.0, "m\u00b3"),
    LITRE(1e-3, "l"),
    FOOT3(0.028316846592, "ft\u00b3");

    /** The unit that volumes of pivots are given in. */
    public static final VolumeUnit PIVOT = METRE3;

    private final double factor;
    private final String symbol;

    VolumeUnit(double factor, String symbol) {
        this.factor = factor;
        this.symbol = symbol;
    }

    @Override public String getDisplayText() { return symbol; }
    @Override public double getFactor() { return factor; }
    @Override public String getDimensionName() { return "VOLUME"; }
}
