package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

/**
 * Task holding the state of a view search: orientation flags, optional points and direction,
 * settings contexts and the tolerance limits used by the {@link ViewSampler}.
 */
public class ViewJob extends Task {

    /**
     * Mode value 0.
     */
    public static final int MODE_SINGLE = 0;

    /**
     * Mode value 1.
     */
    public static final int MODE_MULTI = 1;

    /**
     * Whether the orientation is flipped.
     */
    public boolean flipped = false;

    /**
     * Whether the orientation is mirrored.
     */
    public boolean mirrored = false;

    /**
     * Optional viewing direction associated with the orientation.
     */
    public Vec3d direction = null;

    /**
     * Optional starting point.
     */
    public PointD3 startPoint = null;

    /**
     * Optional ending point.
     */
    public PointD3 endPoint = null;

    /**
     * Source settings context.
     */
    public Settings sourceContext = null;

    /**
     * Target settings context.
     */
    public Settings targetContext = null;

    /**
     * Additional settings context.
     */
    public Settings auxContext = null;

    /**
     * Optional curve associated with this view.
     */
    public BezierCurve pixelMap = null;

    /**
     * Range of tolerated spans for this view.
     */
    public Tolerance limits;

    /**
     * Configuration the view search reads; may be null.
     */
    private ConfigStore config;

    public void setConfig(ConfigStore config) {
        this.config = config;
    }

    public ConfigStore getConfig() {
        return config;
    }

    /**
     * Constructs the view task with the supplied span limits.
     *
     * @param show_tolerance whether to use custom limits instead of the defaults
     * @param lower lower bound for acceptable spans
     * @param upper upper bound for acceptable spans
     */
    public ViewJob(boolean show_tolerance, double lower, double upper) {
        limits = new Tolerance(show_tolerance, lower, upper);
    }

    /**
     * Computes a pair of pixel counts from the given values.
     *
     * @param angle first input value
     * @param tolerance second input value, used squared
     * @return pixel counts (x, y)
     */
    public static int[] toPixelCoords(double angle, double tolerance) {
        double hin = angle / 1.0;

        double vmm = Constants.REFERENCE_SIZE / 0.1;
        double amm = tolerance * tolerance / 9.999999747378752e-05;

        hin = hin * vmm / amm;

        int[] coords = new int[2];
        coords[0] = (int) (Constants.PIXELS_X * hin);
        coords[1] = (int) (Constants.PIXELS_Y * hin);
        return coords;
    }
}
