package unnamed;

/**
 * The writable copy that {@link VertexSink#wrap} makes of a cloud point drawn as a quad ({@link QuadPoints}): the copy keeps the point's kind, so it is still drawn as a quad.
 */
public class QuadWrapper extends PointRecord {

	public QuadWrapper(Point2 point) {
		// Only a Point2 is accepted, not a bare position.
		super(point);
	}
}
