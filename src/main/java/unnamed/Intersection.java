package unnamed;

import app.math.PointD3;

/** A point where a detector meets the points of the scene, in the project's coordinates. */
public class Intersection extends PointD3 {

	public Intersection(double x, double y, double z) {
		super(x, y, z);
	}

	/** The position across the probe's sweep (the y coordinate), which the chain tracer bins into a histogram. */
	public double getPosition() {
		// Only y counts; x and z play no part in the position.
		return y;
	}
}
