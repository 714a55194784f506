package unnamed;

/** A unit of area. */
public enum AreaUnit implements DisplayItem {
    /**
     * The factor is square metres per unit: one square foot is 0.3048² = 0.09290304 m².
     */
    METRE2(1.0, "m\u00b2"),
    CENTIMETRE2(1e-4, "cm\u00b2"),
    FOOT2(0.09290304, "ft\u00b2");

    /** The unit that areas of pivots are given in. */
    public static final AreaUnit PIVOT = METRE2;

    private final double factor;
    private final String symbol;

    AreaUnit(double factor, String symbol) {
        this.factor = factor;
        this.symbol = symbol;
    }

    @Override public String getDisplayText() { return symbol; }
    @Override public double getFactor() { return factor; }
    @Override public String getDimensionName() { return "SURFACE"; }
}
