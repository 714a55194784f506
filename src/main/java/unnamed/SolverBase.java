/*
 * Holds the shared state of a parametric model fit: values, per-parameter weights, a square
 * matrix, and iteration and tolerance settings. It also runs the fitting loop, leaving typeId,
 * getDimension, distance, residual and costAt to subclasses. setPoints iterates on a working copy
 * of the values and then publishes the fitted values, the weighted RMS residual and the fraction
 * of points within maxCost. parse and describe convert the settings to and from labelled text
 * lines, with an optional histogram block, using labels built in the static initializer. Storage
 * must be sized by allocate, or by parse with a dimension, before setWeights copies into it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SolverBase implements Optimizer {

    protected double stepSize;
    protected double tolerance;
    /**
     * With this default, |r| <= maxCost holds for every residual except NaN, so after a fit the
     * score counts every such point.
     */
    protected double maxCost = Double.POSITIVE_INFINITY;
    protected double[] weights;
    protected double[] values;
    protected double offset;
    protected double[][] matrix;
    protected int count;
    protected int iterations;
    protected Histogram spec;
    private static String prefix;
    private static final String[ ] labels;

    static {
        setPrefix("");
        final String[ ] parts = new String[22];
        int count = 0;
        String encoded = "";
        int length = "".length();
        int segmentLength = 15;
        int key = 38;
        boolean secondBlock = false;
        int start = -1;

        // Labels are stored as length-prefixed XOR-encoded segments in two blocks.
        java.util.Arrays.fill(parts, "");
        if (encoded.length() > 0)
        while (true) {
            start++;
            final String segment = encoded.substring(start, start + segmentLength);
            char[ ] chars = segment.toCharArray();
            int i = 0;

            do {
                int k;
                switch (i % 7) {
                    case 0: k = 52; break;
                    case 1: k = 101; break;
                    case 2: k = 74; break;
                    case 3: k = 58; break;
                    case 4: k = 28; break;
                    case 5: k = 114; break;
                    default: k = 105; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ k));
                i++;
            } while (i < chars.length);

            parts[count++] = new String(chars).intern( );

            start += segmentLength;
            if (start < length) {
                segmentLength = encoded.charAt(start);
                continue;
            }

            if (secondBlock) {
                break;
            }

            secondBlock = true;
            encoded = "";
            length = "".length();
            segmentLength = 11;
            start = -1;
            key = 40;
        }

        labels = parts;
    }

    public abstract int typeId();

    /**
     * Replaces all three arrays with zero-filled ones, discarding earlier values and weights;
     * parse calls it before filling them.
     */
    public void allocate(int dimension) {
        this.values = new double[dimension];
        this.weights = new double[dimension];
        this.matrix = new double[dimension][dimension];
    }

    public void build(List<AbstractIndex> shapes, 
        List<AbstractTool> colors, 
        List<AbstractTool> regions, 
        boolean bounds, 
        int maxDepth, 
        Project2 projection,
        Map<OctreeNode2, OctreeNode2> cache,
        int channelMaximum) {
        // collectPaths receives colors before shapes, an order that differs from this method's
        // parameters.
        setInput(FeatureFlags.collectPaths(
            colors,
            shapes,
            regions,
            projection,
            channelMaximum,
            bounds,
            maxDepth,
            null,
            0,
            Node2::new,
            cache
        ), null);
    }

    /**
     * Copies the given values, allocating storage on first use.
     * @param values initial values
     */
    @Override
    public void setValues(final double[] values) {
        // Storage is made only when none exists. An existing array must be at least values.length
        // long, and slots past that keep their old contents.
        if (this.values == null) {
            this.values = new double[values.length];
        }

        for (int i = 0; i < values.length; ++i) {
            this.values[i] = values[i];
        }
    }

    @Override
    public double[] getValues() {
        return this.values;
    }

    /** The model's parameters (the values the fit starts from and ends with). */
    public double[] getParameters() {
        return getValues();
    }

    /** Replaces the model's parameters with a copy of the given ones. */
    public void setParameters(final double[] parameters) {
        // Unlike setValues, this replaces the array, so its length may change and later edits to
        // the argument do not reach the model.
        this.values = parameters.clone();
    }

    /** The root mean square of the residuals of the last fit, NaN before a fit or when it failed. */
    public double getRmsd() {
        return getCost();
    }

    private double[] solution;
    private double cost = Double.NaN;
    private double score;

    /**
     * Fits the values to the points by Levenberg-Marquardt steps from the current values (Gauss-Newton
     * steps, damped until they lower the sum of squares), at most {@link #iterations} steps (100 when not
     * set), until a step is shorter than the tolerance or none lowers the sum.
     */
    @Override
    public void setPoints(final List<Point2> points, final short[] pointWeights, final double[] distances) {
        // Results are cleared first, so an early return or a singular solve leaves getSolution
        // null and getCost NaN.
        this.solution = null;
        this.cost = Double.NaN;
        this.score = 0;
        final int dim = getDimension();
        // Fewer points than parameters cannot determine the model, so nothing is fitted. When
        // pointWeights is given it needs an entry for each point.
        if (points == null || this.values == null || points.size() < dim) {
            return;
        }
        // The fit works on a copy, so this.values changes only when the fit completes.
        final double[] v = this.values.clone();
        final int rounds = this.iterations > 0 ? this.iterations : 100;
        final double tol = this.tolerance > 0 ? this.tolerance : 1e-10;
        double lambda = 1e-3;
        double current = sumOfSquares(points, pointWeights, v);
        for (int round = 0; round < rounds; ++round) {
            // a accumulates J^T W J and b accumulates -J^T W r; these are the normal equations
            // whose solution is the step.
            final double[][] a = new double[dim][dim];
            final double[] b = new double[dim];
            final double[] j = new double[dim];
            for (int i = 0; i < points.size(); ++i) {
                final Point2 pt = points.get(i);
                final double w = pointWeights == null ? 1.0 : pointWeights[i];
                final double d = distance(pt.getX(), pt.getY(), pt.getZ(), v, this.weights);
                final double r = residual(pt.getX(), pt.getY(), pt.getZ(), v, this.weights, d);
                for (int k = 0; k < dim; ++k) {
                    // costAt gets the distance d as its last argument, which subclasses use to
                    // form their partials.
                    j[k] = costAt(k, pt.getX(), pt.getY(), pt.getZ(), v, this.weights, d);
                }
                for (int k = 0; k < dim; ++k) {
                    b[k] -= w * j[k] * r;
                    for (int l = 0; l < dim; ++l) {
                        a[k][l] += w * j[k] * j[l];
                    }
                }
            }
            final double[] next = new double[dim];
            double trial;
            do {
                final Jama.Matrix damped = new Jama.Matrix(a);
                for (int k = 0; k < dim; ++k) {
                    // Scaling the diagonal by 1 + lambda, rather than adding lambda, keeps the
                    // damping proportional to each parameter's own curvature.
                    damped.set(k, k, a[k][k] * (1 + lambda));
                }
                final double[] step;
                try {
                    // Jama.Matrix(b, dim) builds a dim-by-1 column. A singular or rank-deficient
                    // system throws, and the fit stops with no result.
                    step = damped.solve(new Jama.Matrix(b, dim)).getColumnPackedCopy();
                } catch (RuntimeException singular) {
                    return;
                }
                for (int k = 0; k < dim; ++k) {
                    next[k] = v[k] + step[k];
                }
                trial = sumOfSquares(points, pointWeights, next);
                // Each trial raises lambda tenfold, so after an accepted trial it is ten times the
                // value that worked. Dividing by 100 below starts the next round at a tenth of
                // that value: a step accepted at 1e-3 leaves 1e-2 here and 1e-4 for the next
                // round.
                lambda *= 10;
            } while (!(trial < current) && lambda < 1e12);
            if (!(trial < current)) {
                // No damping lowered the sum, so the loop ends with the last accepted values.
                break;
            }
            lambda /= 100;
            double norm = 0;
            for (int k = 0; k < dim; ++k) {
                norm += (next[k] - v[k]) * (next[k] - v[k]);
                v[k] = next[k];
            }
            current = trial;
            // The fit counts as converged once the step length falls below tol.
            if (Math.sqrt(norm) < tol) {
                break;
            }
        }
        double sum = 0;
        double total = 0;
        int within = 0;
        // A final pass at the fitted values fills distances where the array is long enough, forms
        // the weighted RMS residual and counts the points within maxCost.
        for (int i = 0; i < points.size(); ++i) {
            final Point2 pt = points.get(i);
            final double w = pointWeights == null ? 1.0 : pointWeights[i];
            final double d = distance(pt.getX(), pt.getY(), pt.getZ(), v, this.weights);
            final double r = residual(pt.getX(), pt.getY(), pt.getZ(), v, this.weights, d);
            if (distances != null && i < distances.length) {
                distances[i] = d;
            }
            sum += w * r * r;
            total += w;
            if (Math.abs(r) <= this.maxCost) {
                ++within;
            }
        }
        // A total weight of zero gives NaN instead of dividing by zero.
        this.cost = total > 0 ? Math.sqrt(sum / total) : Double.NaN;
        // The score is unweighted: the points within maxCost over all points.
        this.score = (double) within / points.size();
        this.solution = v;
        // setValues copies into the existing array, so arrays previously returned by getValues see
        // the fitted values.
        setValues(v);
    }

    /** The weighted sum of the squared residuals of the points for the values. */
    private double sumOfSquares(final List<Point2> points, final short[] pointWeights, final double[] v) {
        double sum = 0;
        for (int i = 0; i < points.size(); ++i) {
            final Point2 pt = points.get(i);
            final double w = pointWeights == null ? 1.0 : pointWeights[i];
            final double r = residual(pt.getX(), pt.getY(), pt.getZ(), v, this.weights,
                distance(pt.getX(), pt.getY(), pt.getZ(), v, this.weights));
            sum += w * r * r;
        }
        return sum;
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

    @Override
    public void setStepSize(double value) {
        this.stepSize = value;
    }

    @Override
    public void setOffset(double value) {
        this.offset = value;
    }

    /**
     * Copies the given weights into the existing weight array.
     * @param weights weights
     */
    @Override
    public void setWeights(final double[] weights) {
        // this.weights must already exist with at least weights.length slots, as allocate or parse
        // make it.
        for (int i = 0; i < weights.length; ++i) {
            this.weights[i] = weights[i];
        }
    }

    @Override
    public void setCount(int value) {
        this.count = value;
    }

    /** Takes the mesh fitting settings of {@link Constants} (iterations, fine tolerance) for the next fit. */
    public void prepare() {
        // Only iterations and tolerance change; the other settings stay as they are.
        this.iterations = Constants.iterations;
        this.tolerance = Constants.fineTolerance;
    }

    @Override
    public void setIterations(int value) {
        this.iterations = value;
    }

    @Override
    public void setSpec(Histogram value) {
        this.spec = value;
    }

    @Override
    public double getStepSize() {
        return this.stepSize;
    }

    @Override
    public int getIterations() {
        return this.iterations;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Histogram getSpec() {
        return this.spec;
    }

    @Override
    public double getMaxCost() {
        return this.maxCost;
    }

    @Override
    public void setMatrix(double[ ][ ] matrix) {
        // Allocation happens only when no matrix exists. Both loops run to matrix.length, so the
        // source is read as square.
        if (this.matrix == null) {
            this.matrix = new double[ matrix.length ][ matrix.length ];
        }

        for (int y = 0; y < matrix.length; ++y) {
            for (int x = 0; x < matrix.length; ++x) {
                this.matrix[y][x] = matrix[y][x];
            }
        }
    }

    @Override
    public void setMaxCost(double cost) {
        this.maxCost = cost;
    }

    @Override
    public String toString() {
        // Produces one line for each element of describe.
        return String.join("\n", this.describe());    
    }

    public void parse(final String[ ] lines) {
        if (CollectionUtils.isEmpty(lines)) {
            return;
        }

        int dimension = 0;
        String weightString = "";
        String valueString = "";

        boolean spectralFound = false;

        List<String> spectralLines = null;

        for (int i = 0; i < lines.length; ++i) {
            final String line = lines[i];
            // Each line is split on the separator label. The value is kept only when exactly two
            // pieces result; otherwise it is empty.
            final String[ ] cmp = line.split(labels[21]);
            final String key = cmp[0];
            final String val = cmp.length == 2
                ? cmp[1]
                : "";

            if (key.equals(labels[5])) {
                // Scalar settings are read only outside the histogram block, so a matching key
                // inside the block is ignored.
                if (!spectralFound) {
                    // Integer.parseInt and Double.parseDouble throw NumberFormatException on
                    // malformed text, leaving the settings read so far applied.
                    this.iterations = Integer.parseInt(val.trim());
                }
            } else if (key.equals(labels[12])) {
                if (!spectralFound) {
                    this.maxCost = Double.parseDouble(val.trim());
                }
            } else if (key.equals(labels[18])) {
                if (!spectralFound) {
                    this.offset = Double.parseDouble(val.trim());
                }
            } else if (key.equals(labels[3])) {
                if (!spectralFound) {
                    this.count = Integer.parseInt(val.trim());
                }
            } else if (key.equals(labels[4])) {
                if (!spectralFound) {
                    this.stepSize = Double.parseDouble(val.trim());
                }
            } else if (key.equals(labels[9])) {
                if (!spectralFound) {
                    dimension = Integer.parseInt(val.trim());
                }
            } else if (key.equals(labels[16])) {
                if (!spectralFound) {
                    weightString = val.trim();
                }
            } else if (key.equals(labels[10])) {
                if (!spectralFound) {
                    valueString = val.trim();
                }
            } else if (key.equals(labels[8])) {
                // Opening a block starts a fresh list, so lines from an earlier block are dropped.
                spectralFound = true;
                spectralLines = new ArrayList<>();
            } else if (key.equals(labels[20])) {
                spectralFound = false;
            } else {
                if (spectralFound) {
                    // Inside a block, any other line adds its trimmed value, not the whole line,
                    // to the histogram text.
                    spectralLines.add(val.trim());
                }
            }
        }

        // Weights, values and the histogram are applied only when a positive dimension was read,
        // and allocate first resets both arrays to zeros. Each parsed entry goes to the slot with
        // the same index, so there may be no more entries than the dimension.
        if (dimension > 0) {
            allocate(dimension);

            if (!CollectionUtils.isEmpty(weightString)) {
                final String[ ] cmp = weightString.split("");

                for (int i = 0; i < cmp.length; ++i) {
                    this.weights[i] = Double.parseDouble(cmp[i].trim());
                }
            }

            if (!CollectionUtils.isEmpty(valueString)) {
                final String[ ] cmp = valueString.split("");

                for (int i = 0; i < cmp.length; ++i) {
                    this.values[i] = Double.parseDouble(cmp[i].trim());
                }
            }

            if (!CollectionUtils.isNullOrEmpty(spectralLines)) {
                this.spec = Histogram.fromText(String
                    .join("\n", spectralLines));
            }
        }
    }

    /**
     * Parses settings from newline-separated text.
     * @param text text
     */
    public void parse(final String text) {
        // A null text throws NullPointerException.
        parse(text.split("\n"));
    }

    public List<String> describe() {
        // The entry count comes from values and the weight loop uses the same count, so weights
        // must be at least as long as values.
        final int v = this.values != null
            ? this.values.length
            : 0;
        final List<String> result = new ArrayList<>();

        result.add(labels[11] + this.typeId());
        result.add(labels[1] + v);
        result.add(labels[17] + this.count);
        result.add(labels[14] + this.iterations);
        result.add(labels[7] + this.stepSize);
        result.add(labels[2] + this.offset);
        result.add(labels[6] + this.maxCost);

        if (this.weights != null) {
            String str = "";
            for (int i = 0; i < v; ++i) {
                str += this.weights[i];
                if (i < v - 1) {
                    str += "";
                }
            }
            result.add(labels[13] + str);
        }

        if (this.values != null) {
            String str = "";
            for (int i = 0; i < v; ++i) {
                str += this.values[i];
                if (i < v - 1) {
                    str += "";
                }
            }
            result.add(labels[19] + str);
        }

        // The histogram's own lines are wrapped between a start label and an end label.
        if (this.spec != null) {
            result.add(labels[0]);
            result.addAll(this.spec.describe());
            result.add(labels[15]);
        }

        return result;
    }

    public static void setPrefix(final String value) {
        // The prefix is static, so setting it affects every solver.
        SolverBase.prefix = value;
    }

    public static String getPrefix() {
        return SolverBase.prefix;
    }
}
