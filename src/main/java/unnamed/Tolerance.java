package unnamed;

/**
 * Lightweight container for a span tolerance range. Provides helper methods to
 * toggle between default limits and custom thresholds as well as
 * a test to verify whether numeric values fall within the configured range.
 */
public class Tolerance {

    private double upper;

    private double lower;

    private boolean enabled;

    public Tolerance(boolean enabled, double lower, double upper) {
        configure(enabled, lower, upper);
    }

    /**
     * Applies the provided tolerance state to the underlying limits.
     *
     * @param enabled {@code true} if the range thresholds should be used; otherwise default limits take effect
     * @param lower lower bound for acceptable spans
     * @param upper upper bound for acceptable spans
     */
    public void configure(boolean enabled, double lower, double upper) {
        this.enabled = enabled;
        this.upper = upper;
        this.lower = lower;
    }

    /**
     * @return the currently effective lower limit (either custom or default)
     */
    public double getLowerLimit() {
        return enabled ? lower : 0.02;
    }

    /**
     * @return the currently effective upper limit (either custom or default)
     */
    public double getUpperLimit() {
        return enabled ? upper : 10.0;
    }

    /**
     * @return {@code true} when the tolerance constraints are enforced
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Tests whether the provided value falls within the configured bounds.
     *
     * @param value the radius or span to validate
     * @return {@code true} if the value is accepted by the tolerance gate
     */
    public boolean isWithin(double value) {
        boolean result = false;
        if (Double.isNaN(value)) {
            return false;
        }
        if (enabled) {
            if (value > upper) {
                return result;
            }
            if (value < lower) {
                return result;
            }
        }

        result = true;
        return result;
    }
}
