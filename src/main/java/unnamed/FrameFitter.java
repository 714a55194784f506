/*
 * Fits a principal-axis frame to a set of 3D points by centring them on their centroid, building
 * their 3x3 covariance matrix and taking its eigen-decomposition. The eigenvectors become the
 * frame axes and the eigenvalues their spreads. The smallest-eigenvalue eigenvector serves as a
 * best-fit plane normal for measuring the mean squared out-of-plane error. Items are read through
 * a pair predicate that copies each item's coordinates into a shared array, and a short array of
 * weights chooses which items count. A randomized self-test and a grid sample generator exercise
 * the fitting, and a small static state value is set when the class loads.
 */
package unnamed;

import org.apache.commons.lang3.mutable.MutableInt;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;
import app.math.Direction3;
import app.math.Matrix4Store;
import app.math.PointF2;
import app.math.PointD3;
import app.math.Vec3d;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BiPredicate;

import org.jogamp.vecmath.Tuple3d;

public class FrameFitter {

    /**
     * Shared across all callers; the static initializer sets it to 72, and getStateCode reads it.
     */
    private static int state;

    /**
     * Gaussian elimination with partial pivoting, done in place: rows of A and entries of b are
     * swapped and reduced, so callers lose their inputs, and x must already hold n slots. Returns
     * false, leaving x partly or wholly unfilled, once a pivot is within EPSILON of zero. Example:
     * A=[[0,1],[2,0]], b=[3,4] swaps rows to [[2,0],[0,1]], b=[4,3], and back substitution gives
     * x=[2,3].
     */
    public static boolean solveLinearSystem(double[][] A, double[] b, double[] x) {
        int n = b.length;
        for (int i = 0; i < n; i++) {
            // Picks the row with the largest absolute value in column i as the pivot, which keeps
            // the division factors at or below 1 in magnitude.
            int max = i;
            for (int j = i + 1; j < n; j++) {
                if (Math.abs(A[j][i]) > Math.abs(A[max][i])) max = j;
            }
            double[] temp = A[i]; A[i] = A[max]; A[max] = temp;
            double t = b[i]; b[i] = b[max]; b[max] = t;

            if (Math.abs(A[i][i]) <= Constants.EPSILON) return false;

            for (int j = i + 1; j < n; j++) {
                double factor = A[j][i] / A[i][i];
                b[j] -= factor * b[i];
                for (int k = i; k < n; k++) {
                    A[j][k] -= factor * A[i][k];
                }
            }
        }
        // Back substitution on the now upper-triangular A, solving from the last unknown upward.
        for (int i = n - 1; i >= 0; i--) {
            double sum = 0.0;
            for (int j = i + 1; j < n; j++) sum += A[i][j] * x[j];
            x[i] = (b[i] - sum) / A[i][i];
        }
        return true;
    }
    
    /**
     * Returns null when no pair predicate exists for the items. Otherwise it fills the pivot
     * (centroid), the three eigenvalues, the indices of the smallest and largest eigenvalue, the
     * unit eigenvector axes and a fitted bounding box. A null weights array includes every item.
     */
    public static FitResult computeFrame(List<?> items, short[] weights) {
        FitResult result = new FitResult();

        double[] centroid = new double[3];
        Centroids.computeCentroid(items, weights, centroid);
        result.pivot = new PointD3(centroid[0], centroid[1], centroid[2]);

        Matrix C = covariance(items, weights, centroid);
        if (C == null) {
            return null;
        }
        EigenvalueDecomposition eig = C.eig();
        Matrix D = eig.getD();

        result.coefficients = new double[3];
        for (int i = 0; i < 3; i++) {
            result.coefficients[i] = D.get(i, i); // eigenvalues
        }

        // 确定最小与最大特征值的下标
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        // Strict comparisons keep the first index on ties. For example, eigenvalues [2, 0.5, 0.5]
        // give count 1 and index 0.
        for (int i = 0; i < 3; i++) {
            if (result.coefficients[i] < min) {
                min = result.coefficients[i];
                result.count = i; // index of the smallest eigenvalue
            }
            if (result.coefficients[i] > max) {
                max = result.coefficients[i];
                result.index = i; // index of the largest eigenvalue
            }
        }

        // V的列是特征向量，作为各轴方向
        Matrix V = eig.getV();

        // Axis i pairs with coefficients[i], because column i of V belongs to diagonal entry i of
        // D.
        result.pivots = new Vec3d[3];
        for (int i = 0; i < 3; i++) {
            result.pivots[i] = new Vec3d(V.get(0, i), V.get(1, i), V.get(2, i));
            result.pivots[i].normalize();
        }

        ExportProfile p = new ExportProfile();
        p.setCenter((Tuple3d) result.pivot);
        p.setAxes(result.pivots[0], result.pivots[1], false, false);

        result.bounds = new BoundingBox2();
        result.bounds.fit(items, weights);

        return result;
    }
    
    /**
     * Writes the centroid into center and the least-variance eigenvector into normal, which become
     * the plane point and plane normal. It then averages the squared distance of each selected
     * item to that plane. When errors is non-null, it receives the squared distance at each
     * selected item's list position, and other slots are left as they were. Returns positive
     * infinity if no predicate exists or no item is selected.
     */
    static public double meanSquaredError(List<?> atoms,
                                          short[] results,
                                          double[] errors,
                                          double[] normal,
                                          double[] center) {
        // 质心
        Centroids.computeCentroid(atoms, results, center);

        Matrix C = covariance(atoms, results, center);
        if (C == null) {
            return Double.POSITIVE_INFINITY;
        }
        EigenvalueDecomposition eig = C.eig();
        Matrix D = eig.getD();

        double[] eigs = new double[3];
        for (int i = 0; i < 3; i++) {
            eigs[i] = D.get(i, i);
        }
        int minIndex = 0;
        double minVal = eigs[0];
        if (eigs[1] < minVal) { minVal = eigs[1]; minIndex = 1; }
        if (eigs[2] < minVal) { minVal = eigs[2]; minIndex = 2; }

        // V的列是特征向量
        Matrix V = eig.getV();

        // 平面法向量取最小特征值对应的特征向量
        for (int i = 0; i < 3; i++) {
            normal[i] = V.get(i, minIndex);
        }
        // A normalized copy is used for the distances, while the normal array keeps the column
        // exactly as Jama returned it.
        Vec3d n = new Vec3d(normal[0], normal[1], normal[2]);
        n.normalize();

        BiPredicate predicate = CollectionUtils.getPairPredicate(atoms);
        if (predicate == null) {
            return Double.POSITIVE_INFINITY;
        }

        double[] xyz = new double[3];
        // MutableInt and Accumulator let the lambda update counters that plain locals could not,
        // since lambdas need effectively final captures.
        MutableInt i = new MutableInt(0);
        MutableInt count = new MutableInt(0);
        Accumulator sum = new Accumulator(0D);

        atoms.forEach(a -> {
            // The position counter advances for every item, including rejected ones, so results[i]
            // and errors[i] stay aligned with list positions. Only a weight of exactly 1 selects
            // an item.
            if (predicate.test(a, xyz) && (results == null || results[i.getValue()] == 1)) {

                double distance = Geometry2.distanceBetween(xyz[0], xyz[1], xyz[2],
                        center[0], center[1], center[2],
                        n.x, n.y, n.z);

                double squared = distance * distance;

                if (errors != null) {
                    errors[i.getValue()] = squared;
                }

                sum.setValue(sum.getValue() + squared);

                count.increment();
            }

            i.increment();
        });

        if (count.getValue() == 0) {
            return Double.POSITIVE_INFINITY;
        }

        return sum.getValue() / count.getValue();
    }
    
    /**
     * Population covariance: the sums are divided by the selected count, not count minus one.
     * Example: points (0,0,0) and (2,0,0) with centroid (1,0,0) give m00 = (1 + 1) / 2 = 1, and
     * every other entry is 0. Returns null when the items have no pair predicate.
     */
    private static Matrix covariance(List<?> items, short[] results, double[] centroid) {
        BiPredicate predicate = CollectionUtils.getPairPredicate(items);
        if (predicate == null) {
            return null;
        }

        double cx = centroid[0], cy = centroid[1], cz = centroid[2];

        // covariance matrix
        double[][] m = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                m[i][j] = 0.0;
            }
        }

        double[] xyz = new double[3];
        MutableInt i = new MutableInt(0);
        MutableInt count = new MutableInt(0);

        items.forEach(a -> {
            if (predicate.test(a, xyz) && (results == null || results[i.getValue()] == 1)) {
                double x = xyz[0];
                double y = xyz[1];
                double z = xyz[2];

                // Only the upper triangle is accumulated, and the lower triangle is mirrored
                // afterward, since the matrix is symmetric.
                m[0][0] += (x - cx) * (x - cx);
                m[0][1] += (x - cx) * (y - cy);
                m[0][2] += (x - cx) * (z - cz);

                m[1][1] += (y - cy) * (y - cy);
                m[1][2] += (y - cy) * (z - cz);

                m[2][2] += (z - cz) * (z - cz);

                count.increment();
            }

            i.increment();
        });

        // Symmetry also lets Jama's eig use its symmetric path, which yields real eigenvalues and
        // orthogonal eigenvectors.
        m[1][0] = m[0][1];
        m[2][0] = m[0][2];
        m[2][1] = m[1][2];

        for (int j = 0; j < 3; j++) {
            for (int k = 0; k < 3; k++) {
                m[j][k] /= (double) count.getValue();
            }
        }

        return new Matrix(m);
    }

    
    public static void main(String[] args) {
        runSelfTest();
    }

    /**
     * Builds an xCount by yCount integer grid whose z values are random in [-deltaZ/2, deltaZ/2).
     * It weights every point 1 and logs the fitted normal and mean squared error, so a small
     * deltaZ should give a normal near the z axis.
     */
    private static void generateSamples(int xCount, int yCount, double deltaZ) {
        Log.LOGGER.debug(strings[5]);
        Log.LOGGER.debug(strings[0]);
        Log.LOGGER.debug(strings[1]);
        List pivots = new ArrayList<>();

        for (int i = 0; i < xCount; i++) {
            for (int j = 0; j < yCount; j++) {
                pivots.add(new PointD3(i, j, (float)(Math.random() - 0.5D) * (float) deltaZ));
            }
        }

        short[] weight = new short[pivots.size()];

        for (int i = 0; i < weight.length; i++) {
            weight[i] = 1;
        }

        double[] errors = new double[pivots.size()];
        double[] normal = new double[3];
        double[] center = new double[3];

        double mse = FrameFitter.meanSquaredError(pivots, weight, errors, normal, center);

        Vec3d n = new Vec3d(normal[0], normal[1], normal[2]);

        Log.LOGGER.debug(strings[4] + n);
        Log.LOGGER.debug(strings[3] + mse);
    }
    
    /**
     * Seeds Random with 0 so every run draws the same million directions. A failing iteration is
     * logged with its one-based number, and the test carries on.
     */
    private static void runSelfTest() {
        double angularTolerance = 0.001D; // 0.1% tolerance
        int iterations = 1000000;

        Random random = new Random(0);

        List dx = Geometry4.UNIT_CIRCLE;
        List pivots = new ArrayList();

        Log.LOGGER.debug(strings[6] + iterations + "");

        for (int i = 0; i < iterations; i++) {
            pivots.clear();

            double vx = -1D + 2D * random.nextDouble();
            double vy = -1D + 2D * random.nextDouble();
            double vz = -1D + 2D * random.nextDouble();

            Vec3d vec = new Vec3d(vx, vy, vz);
            vec.normalize();

            // The profile's matrix carries the local sample coordinates, built below, into a frame
            // set from the random direction vec.
            ExportProfile profile = new ExportProfile();
            profile.setDirection((Direction3) vec, false);
            Matrix4Store matrix = profile.getMatrix();

            // Two rings are built from the unit circle: one of radius offset at z = zScale/2 and
            // one of radius xScale at z = -zScale/2. Both lie in planes of constant local z.
            double offset = random.nextDouble();
            double xScale = random.nextDouble();
            double zScale = random.nextDouble();

            for (Object item : dx) {
                PointF2 dp = (PointF2) item;
                PointD3 sample = new PointD3(offset * dp.getX(), offset * dp.getY(), zScale / 2D);
                matrix.transform(sample);
                pivots.add(sample);
            }

            for (Object item : dx) {
                PointF2 dp = (PointF2) item;
                PointD3 sample = new PointD3(xScale * dp.getX(), xScale * dp.getY(), -zScale / 2D);
                matrix.transform(sample);
                pivots.add(sample);
            }

            FitResult result = FrameFitter.computeFrame(pivots, null);

            // passes if any principal axis is parallel to the known direction
            boolean found = false;
            // The test passes when |dot| exceeds 0.999 for some axis, meaning an angle of roughly
            // 2.6 degrees or less. Any axis is accepted because eigenvalue order differs from case
            // to case.
            for (int j = 0; j < 3; j++) {
                double dot = Math.abs(Geometry2.dot(result.pivots[j], vec));
                if (dot > (1D - angularTolerance)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                Log.LOGGER.error(strings[7] + (i + 1) + strings[2]);
            }
        }

        Log.LOGGER.debug(strings[8]);
    }

    /**
     * Runs computeFrame with every item included and builds a profile centred on the centroid,
     * using the first two eigenvectors as its axes.
     */
    public static ExportProfile fitTransform(List<?> items) {
        FitResult result = computeFrame(items, null);
        ExportProfile s = new ExportProfile();
        s.setCenter((Tuple3d) result.pivot);
        s.setAxes(result.pivots[0], result.pivots[1], true, true);
        return s;
    }

    private static final String[] strings;
    // decodes the string table
    static {
        char semis = '\u001b';
        String str = "";
        int strl = str.length();
        int strp = -1; int strn = 0; String[] strs = new String[9];
        // Runs during class loading, so getState returns 72 until a later setState call.
        FrameFitter.setState(72);
        java.util.Arrays.fill(strs, "");
        outer: while (true) {
            if (str.length() == 0) { strings = strs; break outer; }
            {
                int k = 105;
                strp++;
                String sub = str.substring(strp, strp + semis);
                int switchv = -1;
                while (true) {
                    char[] chars = sub.toCharArray();
                    int i = 0;
                    do {
                        chars[i] ^= (k) ^ (i%7==0?106:i%7==1?80:i%7==2?28:i%7==3?31:i%7==4?117:i%7==5?116:27);
                        i++;
                    } while (i < chars.length);
                    switch (switchv) {
                        case 0:
                            strs[strn++] = new String(chars).intern();
                            if ((strp+=semis)<strl) {
                                semis = str.charAt(strp);
                                break;
                            }
                            strings = strs; break outer;
                        default:
                            strs[strn++] = new String(chars).intern();
                            if ((strp+=semis)<strl) {
                                semis = str.charAt(strp);
                                continue outer;
                            }
                            str = ""; strl = str.length(); semis = 12; strp = -1;
                            break;
                    }
                    k = 116;
                    strp++;
                    sub = str.substring(strp, strp + semis);
                    switchv = 0;
                }
            }
        }
    }

    public static void setState(int s) {
        FrameFitter.state = s;
    }

    public static int getState() {
        return FrameFitter.state;
    }

    /**
     * Yields 35 only when state is 0, and 0 otherwise.
     */
    public static int getStateCode() {
        return (getState() == 0) ? (107 - 72) : 0;
    }
}
