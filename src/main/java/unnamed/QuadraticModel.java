package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.analysis.DifferentiableMultivariateVectorFunction;
import org.apache.commons.math3.analysis.MultivariateMatrixFunction;

/**
 * Simple quadratic model y = a x² + b x + c
 */
public class QuadraticModel implements DifferentiableMultivariateVectorFunction, Serializable {

	/**
	 * Points are serialized with the model, so a restored instance keeps every observation added
	 * before.
	 */
	private static final long serialVersionUID = 7072187082052755854L;

	/**
	 * xs and ys stay the same length and index i of each forms one observation; addPoint is the
	 * only writer.
	 */
	private List<Double> xs = new ArrayList<>();
	private List<Double> ys = new ArrayList<>();

	/**
	 * Add an observation (x, y)
	 * @param x x value
	 * @param y y value
	 */
	public void addPoint(double x, double y) {
		xs.add(x);
		ys.add(y);
	}

	/**
	 * Get y values in current point order
	 * @return array of y values
	 */
	public double[] getYs() {
		double[] res = new double[ys.size()];
		for (int i = 0, c = ys.size(); i < c; i++) {
			res[i] = ys.get(i);
		}
		return res;
	}

	/**
	 * Build design matrix for current points
	 * @param point current model parameters [a,b,c]
	 * @return design matrix
	 */
	final double[][] buildDesignMatrix(double[] point) {
		// One row per observation in insertion order, matching the order of value() and getYs().
		double[][] matrix = new double[xs.size()][3];
		// The rows do not depend on point, because the model is linear in a, b and c.
		for (int r = 0, c = matrix.length; r < c; r++) {
			// d/d a = x^2; d/d b = x; d/d c = 1
			matrix[r][0] = xs.get(r) * xs.get(r);
			matrix[r][1] = xs.get(r);
			matrix[r][2] = 1;
		}
		return matrix;
	}

	/**
	 * Compute model values for parameters
	 * @param point model parameters [a,b,c]
	 * @return model values
	 */
	@Override
	public double[] value(double[] point) {
		// With no points added this returns an empty array.
		double[] res = new double[xs.size()];
		for (int i = 0, c = res.length; i < c; i++) {
			// evaluate quadratic function
			res[i] = ((point[0] * xs.get(i) + point[1]) * xs.get(i) + point[2]);
		}
		return res;
	}

	/**
	 * Jacobian of the quadratic model
	 * @return jacobian of the quadratic model
	 */
	@Override
	public MultivariateMatrixFunction jacobian() {
		// The returned function reads this model's live point lists, so points added later change
		// its result.
		return new JacobianFunction(this);
	}
}
