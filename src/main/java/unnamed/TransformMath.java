package unnamed;

import app.math.Matrix4Store;

import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Vector3d;

/**
 * Builds the placement transform of a simulated object: scaled and turned about a pivot, then moved.
 */
public final class TransformMath {

	private TransformMath() {
	}

	/**
	 * The transform that scales by (sx, sy, sz) and turns by angle degrees about the axis (ax, ay, az),
	 * both about the pivot (px, py, pz), then moves by (tx, ty, tz). A zero axis turns nothing.
	 */
	public static Matrix4Store buildTransform(double tx, double ty, double tz, double angle, double ax, double ay,
			double az, double px, double py, double pz, double sx, double sy, double sz) {
		Matrix4Store rotation = ArrayUtils.identity();
		// A zero axis or zero angle leaves the rotation at identity.
		if ((ax != 0 || ay != 0 || az != 0) && angle != 0)
			rotation.set(new AxisAngle4d(new Vector3d(ax, ay, az), Math.toRadians(angle)));
		Matrix4Store scale = ArrayUtils.identity();
		scale.m00 = sx;
		scale.m11 = sy;
		scale.m22 = sz;
		Matrix4Store to = ArrayUtils.identity();
		to.setTranslation(new Vector3d(px + tx, py + ty, pz + tz));
		Matrix4Store back = ArrayUtils.identity();
		back.setTranslation(new Vector3d(-px, -py, -pz));
		// Applied to a point right to left: back moves the pivot to the origin, then scale, then
		// rotation, then to moves it to pivot + translation. Example: pivot (1,0,0) and scale 2
		// take (2,0,0) to (3,0,0).
		return ArrayUtils.multiply(to, rotation, scale, back);
	}
}
