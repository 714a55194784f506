package unnamed;

/** An intersection found at a point of the cloud. */
public class IntersectionPoint extends Intersection {

	public IntersectionPoint(Point2 point) {
		// The coordinates are copied, so later changes to the point do not move this intersection.
		super(point.getX(), point.getY(), point.getZ());
	}
}
