package unnamed;

import app.math.Matrix4Store;
import app.math.PointD3;

import java.io.File;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * The points of a line source read from the data sets of an archive, one set after the other. Each point is
 * written into the shared cursor (position through the transform, colour), then handed to the mapper, which
 * may give another point or null to drop it. With a positive depth only that many data sets are read.
 */
class CellIterator implements Iterator<Point2> {

	private final LineSource source;
	private final Matrix4Store transform;
	private final LineCursor cursor;
	private final Iterator<?> entries;
	@SuppressWarnings("rawtypes")
	private final Function mapper;
	private final File file;
	private final int depth;
	private int setsRead;
	private Iterator<?> current;
	private Point2 next;

	@SuppressWarnings("rawtypes")
	CellIterator(LineSource source, Matrix4Store transform, LineCursor cursor, Iterator<?> entries, Function mapper,
			File file, int depth) {
		this.source = source;
		this.transform = transform;
		this.cursor = cursor;
		this.entries = entries;
		this.mapper = mapper;
		this.file = file;
		this.depth = depth;
	}

	@Override
	public boolean hasNext() {
		// The loop reads ahead past empty or unopenable sets and past points the mapper drops. The
		// found point waits in next until next() takes it.
		while (next == null) {
			if (current == null || !current.hasNext()) {
				// The depth counts sets opened, including those that yield no points.
				if (!entries.hasNext() || (depth > 0 && setsRead >= depth))
					return false;
				current = open(entries.next());
				continue;
			}
			next = map(current.next());
		}
		return true;
	}

	@Override
	public Point2 next() {
		if (!hasNext())
			throw new NoSuchElementException();
		Point2 p = next;
		// Clearing next makes the following hasNext read on.
		next = null;
		return p;
	}

	private Iterator<?> open(Object entry) {
		// The count goes up before the type check, so an entry that gives no points still uses up
		// the depth.
		setsRead++;
		if (entry instanceof TileSpec)
			return ((TileSpec) entry).createPlayback(null);
		if (entry instanceof Iterable)
			return ((Iterable<?>) entry).iterator();
		if (entry != null)
			Log.LOGGER.warn("no points in " + entry + " of " + (file != null ? file : source.cacheKey()));
		return null;
	}

	@SuppressWarnings("unchecked")
	private Point2 map(Object value) {
		if (value instanceof ColoredPoint) {
			ColoredPoint p = (ColoredPoint) value;
			PointD3 pos = new PointD3(p.getX(), p.getY(), p.getZ());
			if (transform != null)
				transform.transform(pos);
			// A point with no colour is written with colour 0.
			cursor.addPointColored((float) pos.x, (float) pos.y, (float) pos.z,
					p.getColor() != null ? p.getColor().getRGB() : 0);
			// The cursor itself is handed on: one object for every point converted here.
			value = cursor;
		} else if (value instanceof Point2 && transform != null) {
			cursor.addRecordRotated((Point2) value, transform);
			value = cursor;
		}
		if (mapper != null && value != null)
			value = mapper.apply(value);
		// A mapper result that is not a Point2 drops the point, and so does an unknown value.
		return value instanceof Point2 ? (Point2) value : null;
	}
}
