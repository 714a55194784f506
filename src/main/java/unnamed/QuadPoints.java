package unnamed;

/**
 * A cloud point to be drawn as a small quad rather than a single pixel: a copy of the point (or of
 * a position) whose kind tells the renderers to use quad vertices.
 */
public class QuadPoints extends Node2 {

	/** A copy of the point (a Point2) or a point at the position (any Tuple3d). */
	public QuadPoints(Object p) {
		// Takes Object so that both a Point2 and any Tuple3d fit.
		super(p);
	}
}
