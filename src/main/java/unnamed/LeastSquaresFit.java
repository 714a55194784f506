package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.exception.MathIllegalStateException;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.Pair;

/**
 * Least squares fit of a cylinder to points (Levenberg-Marquardt). The parameters are
 * {x0, y0, tilt about u, tilt about v, radius} in the frame of a reference axis a-b (origin a, z along
 * a-b, as {@link ExportProfile#setDirection(Vec3d, boolean)} makes it): the cylinder's axis passes
 * through (x0, y0, 0) along (sin tiltV, -sin tiltU, 1). The ends a and b follow as entries 5 to 10 and
 * stay as they are while fitting; {@link BezierCurve#applyFit} reads the parameters the same way.
 */
public class LeastSquaresFit extends SolverBase {

    public static final int TYPE_ID = 100_002;

    /** The number of fitted parameters; the reference ends come after them. */
    public static final int DIMENSIONS = 5;
    /**
     * Index of the radius among the parameters; 0 and 1 are x0 and y0, 2 and 3 the tilts about u
     * and v.
     */
    public static final int RADIUS = 4;

    /**
     * Step of the central differences, the same for offsets, angles and radius.
     */
    private static final double STEP = 1e-7;

    private double[] solution;
    private double cost = Double.NaN;
    private double score;

    @Override
    public int typeId() {
        return TYPE_ID;
    }

    @Override
    public int getDimension() {
        return DIMENSIONS;
    }

    /** The starting parameters of a fit around the axis a-b: the axis itself and the radius. */
    public static double[] initialParameters(PointD3 a, PointD3 b, double radius) {
        // Offsets and tilts of 0 put the start axis on a-b itself; the array has 5 fitted entries
        // and 6 for the ends.
        return new double[] {0.0, 0.0, 0.0, 0.0, radius, a.x, a.y, a.z, b.x, b.y, b.z};
    }

    /** The world direction of the fitted axis (unit length). */
    public static Vec3d axisOf(double[] params) {
        // With both tilts 0 the local direction is (0, 0, 1), that is the world direction of a-b.
        Vec3d axis = frameOf(params).toWorldVector(Math.sin(params[3]), -Math.sin(params[2]), 1.0);
        axis.normalize();
        return axis;
    }

    /** Distance of the point to the surface of the cylinder of the radius around the axis p0-p1: negative inside. */
    public static double distanceToCylinder(double x, double y, double z, double x0, double y0, double z0,
            double x1, double y1, double z1, double radius) {
        // The axis is the infinite line through p0 and p1. Point (2, 0, 0), axis (0, 0, 0)-(0, 0,
        // 1), radius 1 gives 1.
        return radialDistance(x - x0, y - y0, z - z0, x1 - x0, y1 - y0, z1 - z0) - radius;
    }

    /**
     * For each point (in the coordinates of the given axis' frame) its distance to the surface of the cylinder
     * through (x0, y0, 0) tilted about u and v, negative inside; NaN for points whose place along the axis is
     * outside zMin..zMax.
     */
    public static double[] radialDistances(List<? extends Point2> points, double x0, double y0, double tiltU,
            double tiltV, double zMin, double zMax, double radius) {
        // The direction is not unit length; dividing by len makes t, and so zMin..zMax, a length
        // along the axis from (x0, y0, 0).
        double dx = Math.sin(tiltV), dy = -Math.sin(tiltU), dz = 1.0;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double[] result = new double[points.size()];
        for (int i = 0; i < result.length; i++) {
            Point2 p = points.get(i);
            double vx = p.getX() - x0, vy = p.getY() - y0, vz = p.getZ();
            double t = (vx * dx + vy * dy + vz * dz) / len;
            result[i] = t < zMin || t > zMax ? Double.NaN : radialDistance(vx, vy, vz, dx, dy, dz) - radius;
        }
        return result;
    }

    @Override
    public double distance(double x, double y, double z, double[] values, double[] weights) {
        PointD3 local = frameOf(values).toLocal(new PointD3(x, y, z));
        // Distance to the axis, not to the surface; residual subtracts the radius.
        return localDistance(local.x, local.y, local.z, values);
    }

    @Override
    public double residual(double x, double y, double z, double[] values, double[] weights, double distance) {
        return distance - values[RADIUS];
    }

    /**
     * Fits the cylinder to the points whose weight is not 0 (all of them without weights), starting from the
     * current parameters; fills the distances of all points to the fitted surface when asked.
     */
    @Override
    public void setPoints(final List<Point2> points, final short[] pointWeights, final double[] distances) {
        // Cleared first so any early return leaves no result of an earlier fit: solution null,
        // cost NaN, score 0.
        this.solution = null;
        this.cost = Double.NaN;
        this.score = 0;
        final double[] start = getValues();
        // The ends are read from entries 5 to 10, so 11 values are needed.
        if (points == null || start == null || start.length < DIMENSIONS + 6) {
            return;
        }
        // The frame comes from the start values; the ends stay fixed, so the points are converted
        // once.
        final ExportProfile frame = frameOf(start);
        final double[][] local = new double[points.size()][];
        final List<double[]> used = new ArrayList<>();
        final List<Double> usedWeights = new ArrayList<>();
        for (int i = 0; i < local.length; i++) {
            Point2 p = points.get(i);
            PointD3 q = frame.toLocal(new PointD3(p.getX(), p.getY(), p.getZ()));
            local[i] = new double[] {q.x, q.y, q.z};
            // A weight of 0 or less leaves the point out of the fit, but it still gets a distance
            // below.
            double w = pointWeights == null ? 1.0 : pointWeights[i];
            if (w > 0) {
                used.add(local[i]);
                // The residual is multiplied by the root of the weight, so its square is weighted
                // by w: weight 4 gives a factor 2 and 4 r².
                usedWeights.add(Math.sqrt(w));
            }
        }
        // Fewer points than the five parameters cannot fix the cylinder.
        if (used.size() < DIMENSIONS) {
            return;
        }
        // Holds the ends; the optimizer varies only the first five entries.
        final double[] params = start.clone();
        LeastSquaresOptimizer.Optimum optimum;
        try {
            // Target zeros: the weighted surface distances are driven to 0. Without a positive
            // iteration count, 100 iterations and 10000 evaluations are allowed.
            optimum = new LevenbergMarquardtOptimizer().optimize(new LeastSquaresBuilder()
                    .start(java.util.Arrays.copyOf(start, DIMENSIONS))
                    .target(new double[used.size()])
                    .model(point -> evaluate(point, params, used, usedWeights))
                    .maxEvaluations(100 * (this.iterations > 0 ? this.iterations : 100))
                    .maxIterations(this.iterations > 0 ? this.iterations : 100)
                    .build());
        } catch (MathIllegalStateException failed) {
            // On failure the cleared result stays.
            Log.LOGGER.debug("cylinder fit failed: " + failed.getMessage());
            return;
        }
        double[] fitted = optimum.getPoint().toArray();
        System.arraycopy(fitted, 0, params, 0, DIMENSIONS);
        params[RADIUS] = Math.abs(params[RADIUS]);
        double sum = 0, total = 0;
        int within = 0;
        for (int i = 0; i < local.length; i++) {
            // Every point gets its distance, including those with weight 0.
            double r = localDistance(local[i][0], local[i][1], local[i][2], params) - params[RADIUS];
            double w = pointWeights == null ? 1.0 : pointWeights[i];
            if (distances != null && i < distances.length) {
                distances[i] = r;
            }
            if (w > 0) {
                sum += w * r * r;
                total += w;
                // Score counts the used points within maxCost of the surface: 8 of 10 gives 0.8.
                if (Math.abs(r) <= this.maxCost) {
                    ++within;
                }
            }
        }
        // Weighted root mean square distance: weights 1, distances 0.1 and 0.3 give sqrt((0.01 +
        // 0.09) / 2), about 0.224.
        this.cost = Math.sqrt(sum / total);
        this.score = (double) within / used.size();
        this.solution = params;
        // The fitted values become the current parameters, so the next fit starts from them.
        setParameters(params);
    }

    @Override
    public double[] getSolution() {
        return this.solution;
    }

    @Override
    public double getCost() {
        return this.cost;
    }

    @Override
    public double getScore() {
        return this.score;
    }

    /** Weighted residuals of the points and their Jacobian (by central differences) at the fitted parameters. */
    private static Pair<RealVector, org.apache.commons.math3.linear.RealMatrix> evaluate(RealVector point,
            double[] params, List<double[]> pts, List<Double> weights) {
        // A copy, because entries are changed while differencing.
        double[] p = params.clone();
        double[] r = new double[pts.size()];
        double[][] j = new double[pts.size()][DIMENSIONS];
        for (int k = 0; k < DIMENSIONS; k++) {
            p[k] = point.getEntry(k);
        }
        for (int i = 0; i < r.length; i++) {
            double[] q = pts.get(i);
            // Weighted the same way as the Jacobian rows.
            r[i] = weights.get(i) * (localDistance(q[0], q[1], q[2], p) - p[RADIUS]);
        }
        for (int k = 0; k < DIMENSIONS; k++) {
            double keep = p[k];
            p[k] = keep + STEP;
            double[] hi = new double[r.length];
            for (int i = 0; i < r.length; i++) {
                double[] q = pts.get(i);
                hi[i] = localDistance(q[0], q[1], q[2], p) - p[RADIUS];
            }
            p[k] = keep - STEP;
            for (int i = 0; i < r.length; i++) {
                double[] q = pts.get(i);
                // (f(p + h) - f(p - h)) / 2h, multiplied by the point's weight like the residual.
                j[i][k] = weights.get(i) * (hi[i] - (localDistance(q[0], q[1], q[2], p) - p[RADIUS])) / (2 * STEP);
            }
            // Restored before the next parameter is differenced.
            p[k] = keep;
        }
        // The arrays are wrapped without copying.
        return new Pair<>(new ArrayRealVector(r, false), new Array2DRowRealMatrix(j, false));
    }

    /** Distance of a point of the reference frame to the axis of the parameters. */
    private static double localDistance(double x, double y, double z, double[] params) {
        // Axis through (x0, y0, 0) with the same direction as axisOf uses before converting to
        // world.
        return radialDistance(x - params[0], y - params[1], z, Math.sin(params[3]), -Math.sin(params[2]), 1.0);
    }

    /** Distance of the offset v from the line through the origin along d. */
    private static double radialDistance(double vx, double vy, double vz, double dx, double dy, double dz) {
        double dd = dx * dx + dy * dy + dz * dz;
        // A zero direction, such as p0 equal to p1 in distanceToCylinder, gives the distance to
        // that point.
        if (dd == 0) {
            return Math.sqrt(vx * vx + vy * vy + vz * vz);
        }
        // Dividing by dd projects onto d even when d is not unit length.
        double t = (vx * dx + vy * dy + vz * dz) / dd;
        double ox = vx - t * dx, oy = vy - t * dy, oz = vz - t * dz;
        return Math.sqrt(ox * ox + oy * oy + oz * oz);
    }

    /** The reference frame of the parameters: origin at end a, z along a-b. */
    private static ExportProfile frameOf(double[] params) {
        PointD3 a = new PointD3(params[5], params[6], params[7]);
        PointD3 b = new PointD3(params[8], params[9], params[10]);
        ExportProfile frame = new ExportProfile();
        frame.setOrigin(a);
        frame.setDirection(Geometry2.direction(a, b), true);
        return frame;
    }
}
