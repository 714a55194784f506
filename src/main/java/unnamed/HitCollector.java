package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Gathers the octree nodes a projector picks, best priority first, up to a number of them. */
final class HitCollector {

	private HitCollector() {
	}

	/** Adds the hit to the list kept in order of priority (highest first), dropping the worst beyond max. */
	static void collect(List<PriorityResult> results, PriorityResult hit, int max) {
		// A max of 0 or less keeps nothing, and a null hit is ignored.
		if (hit == null || max <= 0)
			return;
		// The list must stay sorted by PriorityResult's natural order. A miss gives -(insertion
		// point) - 1, so -3 puts the hit at index 2.
		int at = Collections.binarySearch(results, hit);
		results.add(at < 0 ? -at - 1 : at, hit);
		// One hit is added per call, so this drops at most one entry, unless the list came in
		// longer than max.
		while (results.size() > max)
			results.remove(results.size() - 1);
	}

	/**
	 * The nodes between the levels of the contexts' point clouds that the projector picks (and the filter,
	 * when given, accepts), best first, at most limit of them. The search ends early when cancelled is
	 * given and answers true, or once the deadline (milliseconds of the clock, -1 for none) has passed.
	 */
	static List<PriorityResult> collect(Collection<CurveContext> contexts, SceneVisibilityGroup projector, int minLevel, int maxLevel,
			Predicate<Node5> filter, int limit, BooleanSupplier cancelled, long deadline) {
		List<PriorityResult> results = new ArrayList<>();
		// Missing contexts or projector give an empty list, never null.
		if (contexts == null || projector == null)
			return results;
		// The level bounds go to the traversal as one Encoding.
		Encoding levels = new Encoding(minLevel, maxLevel);
		for (CurveContext context : contexts) {
			OctreeNode2 root = context != null ? context.getSpatialIndex() : null;
			if (root == null)
				continue;
			// Each cloud gets its own projector, made from the shared one.
			ViewProjector p = context.createProjector(projector);
			root.traverse(null, node -> {
				// Checked at every node visited. Once cancelled, or past a non-negative deadline,
				// every further node is refused.
				if (cancelled != null && cancelled.getAsBoolean() || deadline >= 0 && System.currentTimeMillis() > deadline)
					return false;
				if (filter != null && !filter.test(node))
					return false;
				PriorityResult hit = p.intersect(node);
				if (hit == null)
					return false;
				// The hit records the cloud it came from, since results from several clouds share
				// one list.
				hit.attachContext(context);
				collect(results, hit, limit);
				return true;
			}, levels, false);
		}
		return results;
	}
}
