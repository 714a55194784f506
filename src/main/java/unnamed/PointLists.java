package unnamed;

import java.util.List;
import java.util.function.BiPredicate;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import app.math.PointD3;

/**
 * Reads the points of a list whose elements may be of several point types (double or float
 * tuples, 2D points at height 0, or {x, y[, z]} arrays). An accessor writes an element's
 * coordinates into a point and tells whether it could.
 */
public final class PointLists {

	/**
	 * One accessor serves every element type, because read dispatches on each element itself.
	 */
	private static final BiPredicate<Object, PointD3> ACCESSOR = PointLists::read;

	private PointLists() {
	}

	/** Whether the list is null or has no elements. */
	public static boolean isEmpty(List<?> points) {
		return points == null || points.isEmpty();
	}

	/** The accessor for the list's elements, or null when no element of the list is a point it can read. */
	public static BiPredicate<Object, PointD3> accessorFor(List<?> points) {
		if (points == null)
			return null;
		PointD3 probe = new PointD3();
		// Only the first non-null element decides. Later elements of another type can still fail
		// to read, and toGeoPoint then gives null.
		for (Object o : points)
			if (o != null)
				return read(o, probe) ? ACCESSOR : null;
		return null;
	}

	/** The element as a new point, read with the accessor; null when it cannot be read. */
	@SuppressWarnings("unchecked")
	public static PointD3 toGeoPoint(Object element, BiPredicate getter) {
		PointD3 p = new PointD3();
		// The getter is raw, so any BiPredicate is accepted and tested with a new point each time.
		return element != null && getter != null && getter.test(element, p) ? p : null;
	}

	private static boolean read(Object o, PointD3 out) {
		if (o instanceof Tuple3d t) {
			out.set(t.x, t.y, t.z);
		} else if (o instanceof Tuple3f t) {
			out.set(t.x, t.y, t.z);
		} else if (o instanceof Tuple2d t) {
			// 2D tuples lie at height 0.
			out.set(t.x, t.y, 0);
		} else if (o instanceof Tuple2f t) {
			out.set(t.x, t.y, 0);
		} else if (o instanceof double[] a && a.length >= 2) {
			out.set(a[0], a[1], a.length > 2 ? a[2] : 0);
		} else if (o instanceof float[] a && a.length >= 2) {
			out.set(a[0], a[1], a.length > 2 ? a[2] : 0);
		} else {
			return false;
		}
		return true;
	}
}
