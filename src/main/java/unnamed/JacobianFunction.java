/*
 * Supplies the quadratic model's Jacobian to Commons Math by forwarding each evaluation to the
 * model's design matrix, which uses only the stored x values.
 */
package unnamed;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;

/**
 * Jacobian function for quadratic model
 */
class JacobianFunction implements MultivariateMatrixFunction {

	private static final long serialVersionUID = -8673650298627399464L;

	final QuadraticModel owner;

	JacobianFunction(QuadraticModel owner) {
		this.owner = owner;
	}

	@Override
	public double[][] value(double[] point) {
		return owner.buildDesignMatrix(point);
	}
}
