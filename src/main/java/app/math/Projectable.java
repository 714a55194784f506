package app.math;

import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Point4f;

/**
 * A homogeneous value that a 3D point can be projected from (divided by its w).
 */
public interface Projectable {

	default Point4d toPoint4d() {
		// Works only when the implementer is also a vecmath tuple; 3D points get w = 1 and vectors
		// w = 0.
		final double[] c = Approximable.components(this);
		return new Point4d(c[0], c[1], c[2], c[3]);
	}

	default Point4f toPoint4f() {
		final double[] c = Approximable.components(this);
		return new Point4f((float) c[0], (float) c[1], (float) c[2], (float) c[3]);
	}
}
