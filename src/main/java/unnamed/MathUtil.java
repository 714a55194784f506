package unnamed;

/** Small numeric helpers. */
public final class MathUtil {

    private MathUtil() {
    }

    /** Ten to the given power; a fraction for negative powers. */
    public static double powerOfTen(int exponent) {
        return Math.pow(10, exponent);
    }

    /** The value limited to the range from min to max. */
    public static float clamp(float value, float min, float max) {
        // When min exceeds max the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The value a fraction t of the way from a to b. */
    public static double lerp(double a, double b, double t) {
        // A t outside 0 to 1 extrapolates; lerp(2, 6, 0.25) is 3.
        return a + (b - a) * t;
    }
}
