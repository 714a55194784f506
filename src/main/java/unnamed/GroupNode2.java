package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

/**
 * A cell of the index of pickable objects ({@link Drawable}): it holds the objects that fit in it but
 * in none of its octants, and finds the objects a view shows or a pick ray meets.
 */
public class GroupNode2 extends RootNode {

	/** The half opening (tangent) of the cone a pick ray takes points in. */
	static final double PICK_CONE = Math.tan(Math.toRadians(0.5));
	/** How long (milliseconds) a pick that keeps to time may search. */
	static final long PICK_TIME = 100L;

	public GroupNode2(BoundingBox2 bounds) {
		super(bounds);
	}

	/** Makes the cells of a pick index. */
	public static Function<BoundingBox2, Node5> factory() {
		return GroupNode2::new;
	}

	/** Marks the cells as not drawn yet, as {@link #rebuild()}. */
	public void reset() {
		rebuild();
	}

	/**
	 * Adds the object, when the view shows its box (or without looking when {@code checkView} is off), to
	 * the objects found and to the set of its kind; returns the count of objects found so far.
	 */
	@SuppressWarnings("unchecked")
	public static int collectNode(Node4 node, boolean checkView, Viewport view, Set<Node4>[] byGroup, Set<Node4> entities,
			int processed) {
		// The set of objects found also keeps an object from being counted twice.
		if (node == null || entities.contains(node))
			return processed;
		// A step estimate of 0 or less is taken as the view not showing the box.
		if (checkView && view != null && view.estimateSteps(node.getPrimary(), 0) <= 0)
			return processed;
		entities.add(node);
		// floorMod keeps negative type ids inside the array, e.g. -1 with length 4 → 3. byGroup
		// must not be empty.
		int group = Math.floorMod(node.getTypeId(), byGroup.length);
		if (byGroup[group] == null)
			byGroup[group] = new HashSet<>();
		byGroup[group].add(node);
		return processed + 1;
	}

	/**
	 * Collects the objects of this cell and the cells below it that the view shows and the predicate
	 * accepts, until limit objects are found; returns the count found so far.
	 */
	public int collectInto(Viewport view, Predicate<Pickable> predicate, Set<Node4>[] byGroup, Set<Node4> entities, int limit,
			int processed) {
		// The limit is checked first. A cell the view does not show is skipped with all the cells
		// below it.
		if (processed >= limit || view != null && view.estimateSteps(getBounds(), 0) <= 0)
			return processed;
		// The count is kept in an array because the lambdas cannot assign a local variable.
		int[] count = { processed };
		forEachItem(item -> {
			if (count[0] < limit && item instanceof Node4 && (predicate == null || predicate.test((Pickable) item)))
				count[0] = collectNode((Node4) item, true, view, byGroup, entities, count[0]);
		});
		forEachChild(child -> {
			if (count[0] < limit && child instanceof GroupNode2)
				count[0] = ((GroupNode2) child).collectInto(view, predicate, byGroup, entities, limit, count[0]);
		});
		return count[0];
	}

	/**
	 * The points where the ray of the pick view (from its position along its view direction, taken into the
	 * anchor's coordinates when given) meets the objects the predicate accepts, nearest first, at most
	 * maxCount of them; with {@code strictTime} the search stops after {@link #PICK_TIME}.
	 */
	public List<PickNode> pickNodes(Viewport pickView, Predicate<Pickable> predicate, int maxCount, Matrix4Store anchor,
			boolean strictTime) {
		List<PickNode> result = new ArrayList<>();
		PointD3 origin = pickView != null ? pickView.getPosition() : null;
		Vec3d direction = pickView != null ? pickView.getNormal() : null;
		if (origin == null || direction == null || maxCount <= 0)
			return result;
		// The view's position and normal are copied, so the transform below leaves them unchanged.
		origin = new PointD3(origin);
		direction = new Vec3d(direction);
		if (anchor != null) {
			// A copy of the anchor is inverted, so the ray is taken from world into anchor
			// coordinates without altering the anchor.
			Matrix4Store toLocal = new Matrix4Store(anchor);
			toLocal.invert();
			toLocal.transform(origin);
			toLocal.transform(direction);
		}
		// Without strictTime there is no deadline.
		long deadline = strictTime ? System.currentTimeMillis() + PICK_TIME : Long.MAX_VALUE;
		// All hits are gathered, then sorted, then cut to maxCount, so the nearest are kept, not
		// the first found.
		pickInto(pickView, origin, direction, predicate, deadline, result);
		PickNode.sortByDistance(result, origin);
		return result.size() > maxCount ? new ArrayList<>(result.subList(0, maxCount)) : result;
	}

	private void pickInto(Viewport view, PointD3 origin, Vec3d direction, Predicate<Pickable> predicate, long deadline,
			List<PickNode> result) {
		// The deadline is checked only on entering a cell, so a cell already entered finishes its
		// items. Cells are culled by the pick view's bounds, not by the ray.
		if (System.currentTimeMillis() > deadline || view.estimateSteps(getBounds(), 0) <= 0)
			return;
		forEachItem(item -> {
			if (item instanceof Pickable && (predicate == null || predicate.test((Pickable) item))) {
				VertexSink hit = ((Pickable) item).intersectAt(origin, direction, PICK_CONE);
				if (hit != null) {
					PickNode node = new PickNode(hit);
					// The payload lets the caller get back the object that was hit.
					node.setPayload(item, PickContext.ITEM);
					result.add(node);
				}
			}
		});
		forEachChild(child -> {
			if (child instanceof GroupNode2)
				((GroupNode2) child).pickInto(view, origin, direction, predicate, deadline, result);
		});
	}
}
