package unnamed;

import java.util.List;

import app.math.Matrix4Store;
import app.math.PointD3;

/**
 * The distances of a set of points to a flat outline (a face of a mesh): each point is taken into
 * the outline's space by the transform, measured there and scaled back.
 */
public class DistanceField {

	private final double[] distances;

	public DistanceField(List<Point2> points, ValueSource shape, Matrix4Store transform, float scale) {
		// A null list gives an empty field, whose minimum is infinite.
		distances = new double[points == null ? 0 : points.size()];
		for (int i = 0; i < distances.length; i++) {
			PointD3 p = points.get(i).asPoint();
			// The transform changes p in place. Without a transform, the point is measured as it
			// is.
			if (transform != null)
				transform.transform(p);
			// The shape must be non-null whenever there are points. A distance of 2 with scale 0.5
			// is stored as 1.
			distances[i] = shape.distanceTo(p.x, p.y, p.z) * scale;
		}
	}

	public int size() {
		return distances.length;
	}

	/** The distance of the point at the index to the outline. */
	public double getDistance(int index) {
		return distances[index];
	}

	/** The smallest distance of all points; infinite without points. */
	public double getMinimum() {
		double min = Double.POSITIVE_INFINITY;
		for (double d : distances)
			min = Math.min(min, d);
		return min;
	}
}
