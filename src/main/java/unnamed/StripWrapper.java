package unnamed;

/**
 * The writable copy that {@link VertexSink#wrap} makes of a full cloud point record ({@link Node2}) with its colour, classification, kind, source and extra values.
 */
public class StripWrapper extends PointRecord {

	/**
	 * The point is handed to PointRecord unchanged; this class adds no state.
	 */
	public StripWrapper(Point2 point) {
		super(point);
	}
}
