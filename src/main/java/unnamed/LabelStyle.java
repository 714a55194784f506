package unnamed;

import app.math.PointD3;
import app.math.PointF3;

/**
 * A choice of how many digits the labels of a layer's measures show (the layer's scale):
 * the default, or as many as the layer's coordinates hold (double or float).
 */
public final class LabelStyle {

    private final String name;
    private final long value;

    private LabelStyle(String name, long value) {
        this.name = name;
        this.value = value;
    }

    /** Three digits: millimetres for coordinates in metres. */
    public static LabelStyle createDefault() {
        // Three digits: 0.001 m is 1 mm.
        return new LabelStyle("Default", 3);
    }

    /** As many digits as a double holds. */
    public static LabelStyle of(PointD3 sample) {
        // The sample only picks the overload by its type; its value is never read.
        return new LabelStyle("Double", 15);
    }

    /** As many digits as a float holds. */
    public static LabelStyle of(PointF3 sample) {
        return new LabelStyle("Float", 7);
    }

    /** The number of digits, as the layer keeps it for its scale. */
    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
