package unnamed;

import java.util.List;

/**
 * A model fitted to points by least squares (a circle, a sphere...): its parameter values,
 * the distance of a point to the model, the residual of a point and the residual's partial
 * derivatives. The model functions go by two sets of names in the sources ({@code residual},
 * {@code distance}, {@code costAt}, {@code getDimension} and {@code radialError},
 * {@code distanceTo}, {@code partialDerivative}, {@code getParamCount}); each name leads to
 * the other, so a model implements one of each pair.
 */
public interface Optimizer {

    void setValues(double[] values);

    double[] getValues();

    double getMaxCost();

    void setMaxCost(double cost);

    void setMatrix(double[][] matrix);

    void setStepSize(double value);

    double getStepSize();

    void setOffset(double value);

    /** The weights handed to the model functions. */
    void setWeights(double[] weights);

    void setCount(int value);

    int getCount();

    /** The largest number of steps of a fit. */
    void setIterations(int value);

    int getIterations();

    void setSpec(Histogram value);

    Histogram getSpec();

    /** Fits the model to the points (weights may be null); {@code distances} receives each point's distance to the model. */
    void setPoints(List<Point2> points, short[] weights, double[] distances);

    /** Same as {@link #setPoints(List, short[], double[])}. */
    default void fitWeighted(List<Point2> points, short[] weights, double[] distances) {
        // Only forwards to setPoints, so a model overrides setPoints, not this.
        setPoints(points, weights, distances);
    }

    /** Fits the values to the points, each with its weight (all alike when null). */
    default void setInput(List<Point2> points, short[] weights) {
        // No distances array is handed over.
        setPoints(points, weights, null);
    }

    /** The fitted parameter values, or null before a fit or when it failed. */
    double[] getSolution();

    /** The root mean square of the weighted residuals of the last fit (NaN before a fit). */
    double getCost();

    /** The share of the points (0 to 1) whose residual is within the largest allowed cost. */
    double getScore();

    /** The number of parameters. */
    default int getDimension() {
        // getDimension and getParamCount call each other, so a model has to override at least one;
        // otherwise either call ends in a StackOverflowError.
        return getParamCount();
    }

    default int getParamCount() {
        return getDimension();
    }

    /** The residual of a point at the given distance from the model. */
    default double residual(double x, double y, double z, double[] values, double[] weights, double distance) {
        // The same holds for residual and radialError: a model overrides one of them, otherwise
        // the recursion never ends.
        return radialError(x, y, z, values, weights, distance);
    }

    default double radialError(double x, double y, double z, double[] values, double[] weights, double distance) {
        return residual(x, y, z, values, weights, distance);
    }

    /** The distance of a point to the model. */
    default double distance(double x, double y, double z, double[] values, double[] weights) {
        // The same holds for distance and distanceTo.
        return distanceTo(x, y, z, values, weights);
    }

    default double distanceTo(double x, double y, double z, double[] values, double[] weights) {
        return distance(x, y, z, values, weights);
    }

    /** The partial derivative of a point's residual by the parameter {@code mode}; {@code fx} is the point's distance. */
    default double costAt(int mode, double x, double y, double z, double[] values, double[] weights, double fx) {
        // The same holds for costAt and partialDerivative.
        return partialDerivative(mode, x, y, z, values, weights, fx);
    }

    default double partialDerivative(int mode, double x, double y, double z, double[] values, double[] weights, double fx) {
        return costAt(mode, x, y, z, values, weights, fx);
    }

    /** The model's kind, as written in its description. */
    default int getModelId() {
        // The same holds for getModelId and typeId.
        return typeId();
    }

    default int typeId() {
        return getModelId();
    }
}
