package app.math;

import org.jogamp.vecmath.Point3i;
import org.jogamp.vecmath.Tuple3i;

/**
 * An integer 3D point: voxel and grid cell indices, integer origins of packed records.
 */
public class Point3i2 extends Point3i {
	private static final long serialVersionUID = 1L;

	public Point3i2() {
	}

	public Point3i2(final int x, final int y, final int z) {
		super(x, y, z);
	}

	public Point3i2(final Tuple3i value) {
		// Copies the three components of any integer tuple.
		super(value);
	}
}
