package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.math.PointD3;

/**
 * Joins two open bands whose ends touch into one path.
 */
final class Merger {

	private Merger() {
	}

	/**
	 * The path of the two bands joined at their nearest ends: the first band's path running into that end, then
	 * the second's running away from it.
	 *
	 * @param first       the band that goes first
	 * @param second      the band joined onto it
	 * @param touchRadius the farthest the two ends may lie apart
	 * @param maxAspect   the greatest ratio of the wider band's width to the narrower's
	 * @return the joined path, or null when the bands are closed, too far apart or too unlike in width
	 */
	static List<PointD3> merge(Face first, Face second, double touchRadius, double maxAspect) {
		if (first == null || second == null || first.isClosed() || second.isClosed()
				|| first.getPointCount() < 2 || second.getPointCount() < 2)
			return null;
		double w1 = first.measure(false), w2 = second.measure(false);
		// A zero or negative width skips the ratio test, which also avoids dividing by zero.
		// Widths 2 and 7 with maxAspect 3 give a ratio of 3.5, so there is no join.
		if (Math.min(w1, w2) > 0 && Math.max(w1, w2) / Math.min(w1, w2) > maxAspect)
			return null;
		List<PointD3> a = first.getVertexList(false);
		List<PointD3> b = second.getVertexList(false);
		int bestA = 0, bestB = 0;
		double best = Double.POSITIVE_INFINITY;
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				// Tries the four end pairs (the first or last point of each band) and keeps the
				// closest; on a tie the earlier pair stays.
				double d = a.get(i == 0 ? 0 : a.size() - 1).distance(b.get(j == 0 ? 0 : b.size() - 1));
				if (d < best) {
					best = d;
					bestA = i;
					bestB = j;
				}
			}
		}
		if (best > touchRadius)
			return null;
		// Turns a around so its joined end comes last, and b so its joined end comes first.
		if (bestA == 0)
			Collections.reverse(a);
		if (bestB == 1)
			Collections.reverse(b);
		List<PointD3> joined = new ArrayList<>(a);
		// When the ends coincide exactly, b's first point is dropped so the joint appears only
		// once.
		joined.addAll(best > 0 ? b : b.subList(1, b.size()));
		return joined;
	}
}
