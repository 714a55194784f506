package unnamed;

/** Conversions of angles. */
public final class Angles {

    private Angles() {
    }

    public static double toDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    /** The heading of an angle: the same direction as an angle in (-pi, pi]. */
    public static double toHeading(double radians) {
        double heading = Math.IEEEremainder(radians, 2 * Math.PI);
        // IEEEremainder gives [-pi, pi]; -pi is moved to pi, so e.g. -pi gives pi.
        return heading <= -Math.PI ? heading + 2 * Math.PI : heading;
    }
}
