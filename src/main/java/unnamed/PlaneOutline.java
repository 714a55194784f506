package unnamed;

import java.util.List;

/**
 * The outline of a polygon on its plane, measured across the plane: the distance of a point is that
 * of its foot on the plane to the outline (0 over the inside), whatever its height over the plane.
 */
public class PlaneOutline extends PolygonPixelSource {

	public PlaneOutline(List<?> points) {
		super(points, false);
	}

	/** Distance of the point's foot on the plane to the outline; 0 over the inside, infinite while not ready. */
	@Override
	public double distance(double x, double y, double z) {
		// Until the outline is ready, every point is infinitely far, so none counts as near it.
		if (!isReady())
			return Double.POSITIVE_INFINITY;
		ExportProfile frame = getHeader();
		// Only the in-plane coordinates u and v reach the outline, so the height over the plane is
		// dropped.
		return valueAtPoint(frame.projectU(x, y, z), frame.projectV(x, y, z));
	}
}
