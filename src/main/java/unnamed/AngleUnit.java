package unnamed;

/** A unit of angle. */
public enum AngleUnit implements DisplayItem {
    RADIAN(1.0, "rad"),
    /**
     * The factor to radians: one degree is pi/180, about 0.01745 rad.
     */
    DEGREE(Math.PI / 180.0, "\u00b0");

    /** The unit that pivot angles are given in. */
    public static final AngleUnit PIVOT = DEGREE;

    private final double factor;
    private final String symbol;

    AngleUnit(double factor, String symbol) {
        this.factor = factor;
        this.symbol = symbol;
    }

    @Override public String getDisplayText() { return symbol; }
    @Override public double getFactor() { return factor; }
    @Override public String getDimensionName() { return "ANGLE"; }

    /**
     * Reads an angle typed by the user: a number, optionally followed by a unit
     * symbol (this unit when none). Null when the text is no angle.
     *
     * @param lenient whether a comma may stand for the decimal point
     */
    public FileCell<AngleUnit> parse(String text, boolean lenient) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        AngleUnit unit = this;
        // The first unit whose symbol ends the text wins, e.g. "90°" is 90 degrees; text without a
        // symbol keeps this unit.
        for (AngleUnit u : values()) {
            if (t.endsWith(u.symbol)) {
                unit = u;
                t = t.substring(0, t.length() - u.symbol.length()).trim();
                break;
            }
        }
        if (lenient) {
            // So that "1,5" reads as 1.5.
            t = t.replace(',', '.');
        }
        try {
            return new FileCell<>(unit, Double.parseDouble(t));
        } catch (NumberFormatException e) {
            // Text that is not a number, empty text included, gives null.
            return null;
        }
    }
}
