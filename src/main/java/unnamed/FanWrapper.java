package unnamed;

/**
 * The writable copy that {@link VertexSink#wrap} makes of a bare position ({@link FanPoints}): it starts opaque white, without classification or source.
 */
public class FanWrapper extends PointRecord {

	/**
	 * Everything but the position comes from the wrapped point's own defaults.
	 */
	public FanWrapper(Point2 point) {
		super(point);
	}
}
