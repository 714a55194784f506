package unnamed;

/**
 * The writable copy that {@link VertexSink#wrap} makes of a point of a plane ({@link PolyPoints}), its height 0 until it is moved.
 */
public class PolyWrapper extends PointRecord {

	public PolyWrapper(Point2 point) {
		// The point's values are taken through the PointRecord constructor, and the wrapped point
		// is not kept here.
		super(point);
	}
}
