package unnamed;

/**
 * A part of an item's depth image that is sampled into points on its own. The flags tell how its
 * pixels are read.
 */
public class Tile {

	/** The samples are brought through the item's transform into the project's space. */
	public static final int FLAG_SAMPLER = 1;
	/** The pixels are read row after row (column after column without it). */
	public static final int FLAG_SCAN_BY_ROW = 2;
	/** A pixel without a sample still gives a point, marked as no point, instead of ending the scan. */
	public static final int FLAG_SKIP_MISSING = 4;
	/** How a tile is read unless told otherwise: its samples brought into the project's space. */
	public static final int DEFAULT_TYPE = FLAG_SAMPLER;

	/** The memory one sampled point is reckoned to take. */
	private static final long BYTES_PER_POINT = 40L;

	private final Item2 item;
	private final Acceptor acceptor;
	private final app.math.Matrix4Store transform;
	private final Range2 range;
	private final int flags;
	private long maxSize = Long.MAX_VALUE;
	private final java.util.List<Point2> points = new java.util.ArrayList<>();

	/** The part of the item's samples whose depth lies between min and max, read by the flags. */
	public Tile(Item2 item, Acceptor acceptor, app.math.Matrix4Store transform, double min, double max, int flags) {
		this.item = item;
		this.acceptor = acceptor;
		this.transform = transform;
		this.range = new Range2(min, max);
		this.flags = flags;
	}

	/** Reads the tile's points, no more than the memory limit allows. */
	public void prepare() {
		// Each call starts again from an empty list.
		points.clear();
		ImageSampleIterator it = new ImageSampleIterator(item, null, acceptor, 0, range, false, flags);
		// Stops before the point that would pass the limit: with a limit of 100 bytes, at most 2
		// points (80 + 40 = 120 is more than 100).
		while (it.hasNext() && getMemoryUsage() + BYTES_PER_POINT <= maxSize) {
			Point2 p = it.next();
			// A null sample adds no point but does not end the scan.
			if (p != null)
				points.add(p);
		}
	}

	/** Limits the memory (in bytes) the tile's points may take; points past it are dropped. */
	public void setMaxSize(long maxSize) {
		// A negative limit counts as 0 and drops every point.
		this.maxSize = Math.max(0L, maxSize);
		// Points that fit, e.g. 100 / 40 = 2; the last ones read are removed first.
		long keep = this.maxSize / BYTES_PER_POINT;
		while (points.size() > keep)
			points.remove(points.size() - 1);
	}

	/** The memory (in bytes) the tile's points take. */
	public long getMemoryUsage() {
		// The long constant makes this long arithmetic, so the int size cannot overflow.
		return points.size() * BYTES_PER_POINT;
	}
}
