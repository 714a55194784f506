package unnamed;

/**
 * Numeric limits and tuning values of the geometry, fitting and export code.
 * <p>
 * Model lengths are in metres, the values of the shape fitting ({@link ShapeFitter}) too, whatever the "_mm" of
 * the variables they go into says (its jobs' points lie millimetres apart). A few values can be changed at run
 * time (lower-case names); call {@link #apply()} after changing the fitting values.
 */
public final class Constants {

    /**
     * Private, so no instances are made outside this class.
     */
    private Constants() {
    }

    // ---- general geometry (metres, radians)

    /** Below this, numbers count as zero */
    public static final double EPSILON = 1.0e-6;
    /** Below this, a determinant counts as singular */
    public static final double SINGULAR_EPS = 1.0e-12;
    /** Smallest length of an edge, a wall or a side */
    public static final double MIN_LENGTH = 0.001;
    /** Smallest extent of a bounding box along an axis */
    public static final double MIN_EXTENT = 0.001;
    /** Smallest distance between two points that count as different */
    public static final double MIN_DISTANCE = 0.001;
    /** Smallest spacing of consecutive tool path points */
    public static final double MIN_SPACING = 0.001;
    /** Smallest size a feature can have, used for the near and far planes */
    public static final double MIN_FEATURE_SIZE = 0.01;
    /** Closest distance of the near plane to the eye */
    public static final double NEAR_LIMIT = 0.01;
    /** Smallest scale of a point cloud index cell */
    public static final double MIN_SCALE = 0.001;
    /** Smallest radius of a bend or fitted cylinder (also a lower limit in millimetres) */
    public static final double MIN_RADIUS = 0.001;
    /** Largest radius of a fitted cylinder, in millimetres */
    public static final double MAX_RADIUS = 10000.0;
    /** Smallest angle of a bend, in radians */
    public static final double MIN_ANGLE = 0.001;
    /** Default size of a sphere shape */
    public static final double DEFAULT_SIZE = 0.05;
    /** Margin around a sphere shape */
    public static final double MARGIN = 0.01;
    /** Share of the size added around a selected object */
    public static final double MARGIN_FACTOR = 0.1;
    /** Distance within which a point belongs to an object */
    public static final double POINT_TOLERANCE = 0.005;
    /** Highest cost of a fitted cluster */
    public static final double DEFAULT_SETTINGS = 1.0;

    // ---- view search (ViewJob.toPixelCoords: density limits of a window along a fitted axis)

    /** Length the counts refer to, in metres */
    public static final double REFERENCE_SIZE = 0.1;
    /** Lowest count of a window, as a share of the count expected for the point spacing */
    public static final double PIXELS_X = 0.25;
    /** Highest count of a window, as a share of the count expected for the point spacing */
    public static final double PIXELS_Y = 2.0;

    // ---- plane and sphere fitting

    /** Largest distance of a profile point to its fitted plane */
    public static final double FIT_TOLERANCE = 0.005;
    /** Number of points sampled for a fit */
    public static final int SAMPLE_COUNT = 200;
    /** Spacing of the sampled points */
    public static final double SAMPLE_SPACING = 0.005;
    /** If the points of a sphere fit are weighted */
    public static final boolean ENABLE_WEIGHT = true;
    public static final double WEIGHT_MIN = 0.1;
    public static final double WEIGHT_MAX = 1.0;
    /** Longest chain of rings searched */
    public static final int MAX_CHAIN = 8;
    /** Factor limiting the ring radius to the search size */
    public static final double LIMIT_FACTOR = 2.0;

    // ---- shape fitting (metres)

    public static final boolean LIMIT_RADIUS = true;
    /**
     * From here to SAMPLE_STEP, lengths are metres even where ShapeFitter's variables say
     * millimetres; PROBE_DIAMETER is 50 mm.
     */
    public static final double PROBE_DIAMETER = 0.05;
    /**
     * A plain ratio, without a unit.
     */
    public static final double PROBE_RADIUS_RATIO = 1.5;
    /**
     * A count, not a length.
     */
    public static final int MAX_PROBES = 20;
    /**
     * At 10 mm, this is a fifth of CANDIDATE_DISTANCE (50 mm).
     */
    public static final double MATCH_DISTANCE = 0.01;
    public static final double CANDIDATE_DISTANCE = 0.05;
    public static final double AXIAL_STEP = 0.002;
    /**
     * EXPAND_BATCH, MIN_NEW_POINTS, STALL_SCANS and MAX_SCANS are counts, not lengths.
     */
    public static final int EXPAND_BATCH = 1000;
    public static final int MIN_NEW_POINTS = 10;
    public static final int STALL_SCANS = 5;
    public static final int MAX_SCANS = 50;
    public static final double POINT_SPACING = 0.005;
    public static final double SURFACE_TOLERANCE = 0.002;
    /**
     * Equal to SURFACE_TOLERANCE: both are 2 mm.
     */
    public static final double MAX_RMSD = 0.002;
    public static final double END_LOOKAHEAD = 0.1;
    public static final double END_MARGIN = 0.01;
    public static final double BIN_SIZE = 0.005;
    public static final double SHELL_RATIO = 0.1;
    /**
     * A count of bins: four bins of BIN_SIZE span 20 mm.
     */
    public static final int WINDOW_BINS = 4;
    public static final double SAMPLE_STEP = 0.002;
    /** Least advance of a circle past a chain's last one (SphereCluster.mergeGroups' planarDist): any, as ToolPathBuilder asks */
    public static final int MIN_CLUSTER_SIZE = 0;

    /** If the size limits below apply to the fitted cylinder */
    public static final boolean positionTolerance = true;
    /** Smallest size of a fitted cylinder, in millimetres */
    public static final double angleTolerance = 20.0;
    /** Largest size of a fitted cylinder, in millimetres */
    public static final double sizeTolerance = 2000.0;
    /** Share of a length two lines may be apart and still count as collinear */
    public static final double lengthTolerance = 0.01;

    // ---- tool paths

    public static final int LAYER_COUNT = 10;
    /**
     * Tool path lengths are in metres: one millimetre here, two for SLICE_SPAN, five for
     * SLICE_WIDTH.
     */
    public static final double LAYER_HEIGHT = 0.001;
    public static final double SLICE_SPAN = 0.002;
    public static final double SLICE_WIDTH = 0.005;
    /** Above this dot product, two directions count as aligned */
    public static final double ALIGNMENT_LIMIT = 0.99;
    /**
     * OFFSET_MARGIN and CAPSULE_DEPTH are metres too (1 mm and 10 mm); RADIUS_SCALE is a plain
     * factor.
     */
    public static final double OFFSET_MARGIN = 0.001;
    public static final double RADIUS_SCALE = 0.5;
    public static final double CAPSULE_DEPTH = 0.01;
    /** Default length of an inserted line */
    public static final double INS_DEFAULT_LENGTH = 1.0;
    /** Tolerance of joining lines with fillets */
    public static final double TOLERANCE = 0.001;

    // ---- image export

    public static final int RENDER_MODE = 0;
    public static final int RENDER_QUALITY = 2;

    // ---- values that can be changed at run time

    /** Fine tolerance of the mesh fitting */
    public static double fineTolerance = 0.001;
    /** Iterations of the mesh fitting */
    public static int iterations = 3;
    /** Relative tolerance of the mesh fitting */
    public static double epsilon = 0.1;
    /** Factor the fitted normals are scaled by */
    public static double scaleFactor = 1.0;
    /** Share of the points that must lie on a fitted plane */
    public static double minFraction = 0.5;
    /** Fewest points of a fitted plane (PlaneFit.fitNear fits three times as many around a point: with 10, 30 points of a scan with millimetre noise tilted the plane of ViewSampler's start direction by up to 10 degrees) */
    public static int minPoints = 100;
    /** Shortest segment of a fitted cluster */
    public static double minSegmentLength = 0.01;
    /** Segments of a fitted cluster */
    public static int segmentCount = 16;

    /** Lines of the grid overlay */
    public static int gridCount = 5;
    /** Scale of the overlay */
    public static float scaleValue = 0.5f;
    /** Opacity of the overlay */
    public static float opacityValue = 0.8f;
    /** Most lines shown at once */
    public static int lineLimit = 10;
    /** Width of the overlay lines */
    public static float lineWidth = 0.002f;

    /**
     * Called when the context the values are changed in (an application context) reports an
     * update: checks the values again (see {@link #apply()}).
     */
    public void bind(Object context) {
        // The context is never read; binding only re-checks the run-time values.
        apply();
    }

    /**
     * Brings the fitting values changed at run time back into their valid ranges.
     */
    public static synchronized void apply() {
        // A tolerance at or below EPSILON is raised to EPSILON, so 0 or -1 becomes 1.0e-6.
        fineTolerance = Math.max(fineTolerance, EPSILON);
        // At least one iteration: 0 or a negative count becomes 1.
        iterations = Math.max(iterations, 1);
        // The relative tolerance gets the same floor; 0 becomes 1.0e-6.
        epsilon = Math.max(epsilon, EPSILON);
        // A factor at or below EPSILON is not floored but reset to 1.0, which leaves normals
        // unscaled. For example, 0.5 stays, while 1.0e-7, 0 and -2 all become 1.0.
        scaleFactor = scaleFactor > EPSILON ? scaleFactor : 1.0;
        // Clamped to a share between 0 and 1: -0.2 becomes 0.0, and 1.5 becomes 1.0.
        minFraction = Math.min(Math.max(minFraction, 0.0), 1.0);
        // Three is the fewest points that fix a plane; the default of 100 passes unchanged.
        minPoints = Math.max(minPoints, 3);
    }
}
