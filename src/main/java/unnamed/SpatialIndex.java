package unnamed;

import java.util.stream.Stream;

import app.math.PointD3;

/**
 * A spatial index over an octree of {@link Node5} cells (point clouds, pickable shapes, grids).
 * <p>
 * Implementations name their root and settings accessors differently; each of them overrides
 * one method of each group below (root getter, root setter, settings getter, settings setter),
 * and the other methods of the group lead to it.
 */
public interface SpatialIndex extends ValueFunction {

	/** Makes a node of the index for the cell. */
	Node5 createNode(BoundingBox2 bounds);

	/** The size of the smallest cell step; 1 unless the index says otherwise. */
	default double getScale() {
		return 1.0;
	}

	/** The size of a leaf cell. */
	default double getLeafSize() {
		return getScale();
	}

	// ---- root: getRoot / getRootNode ----

	default Node5 getRoot() {
		// getRoot and getRootNode call each other, so one of them must be overridden or a call
		// overflows the stack.
		return getRootNode();
	}

	default Node5 getRootNode() {
		return getRoot();
	}

	// ---- root setters: setRoot -> setRootNode -> attach -> attachRoot -> setRoot ----

	default Node5 setRoot(Node5 root) {
		// The four root setters form a ring, so at least one must be overridden or any call loops
		// until the stack overflows.
		return setRootNode(root);
	}

	default Node5 setRootNode(Node5 root) {
		return attach(root);
	}

	default Node5 attach(Node5 root) {
		return attachRoot(root);
	}

	default Node5 attachRoot(Node5 root) {
		return setRoot(root);
	}

	// ---- settings getters: getSettings -> getQuery -> getCallback -> getContext -> getSettings ----

	default Settings getSettings() {
		// The four settings getters form a ring, so at least one must be overridden or any call
		// overflows the stack.
		return getQuery();
	}

	default Settings getQuery() {
		return getCallback();
	}

	default Settings getCallback() {
		return getContext();
	}

	default Settings getContext() {
		return getSettings();
	}

	// ---- settings setters, same ring ----

	default void setSettings(Settings settings) {
		// The same rule applies here: override one setter of the ring, or calls never end.
		setQuery(settings);
	}

	default void setQuery(Settings settings) {
		setCallback(settings);
	}

	default void setCallback(Settings settings) {
		setContext(settings);
	}

	default void setContext(Settings settings) {
		setSettings(settings);
	}

	// ---- description ----

	default String getLabel() {
		return getClass().getSimpleName();
	}

	/** The named values of the index; none unless it says otherwise. */
	default Stream<Key> keys() {
		return Stream.empty();
	}

	/** Runs a named operation of the index; an index without operations answers null. */
	default Object execute(String token, String... operation) {
		// This is logged only at debug level, so callers must handle the null result themselves.
		Log.LOGGER.debug("No operation " + token + " on " + getLabel());
		return null;
	}

	/** The scene node showing the index; only indexes with a scene form (grids) build one. */
	default Node4 buildNode(Settings settings) {
		return null;
	}

	/** The extent of the index: the size of its root's box in steps of {@link #getScale()}. */
	default double measure() {
		return measureNode(resolve(getRoot()));
	}

	/** The size of the box in steps of {@link #getScale()}; 0 for no box. */
	default double measureNode(BoundingBox2 bounds) {
		return BoundingBox2.isNonEmpty(bounds) ? bounds.getSize() / getScale() : 0;
	}

	/** The box of the node, recomputed; null for no node. */
	static BoundingBox2 resolve(Node5 node) {
		return node == null ? null : node.getBounds(true);
	}

	/** The root cell for the box: see {@link #roundToScale}. */
	static BoundingBox2 clipBounds(BoundingBox2 bounds, double scale) {
		return roundToScale(bounds, scale);
	}

	/**
	 * The smallest cube with corners on multiples of the scale that holds the box, or null when
	 * the box holds nothing.
	 */
	static BoundingBox2 roundToScale(BoundingBox2 bounds, double scale) {
		// Writing !(scale > 0) also rejects a NaN scale.
		if (!BoundingBox2.isNonEmpty(bounds) || !(scale > 0))
			return null;
		PointD3 lo = bounds.getMin(), hi = bounds.getMax();
		// Floor snaps the low corner down to a multiple of the scale.
		double x = Math.floor(lo.x / scale) * scale, y = Math.floor(lo.y / scale) * scale,
				z = Math.floor(lo.z / scale) * scale;
		double side = Math.max(hi.x - x, Math.max(hi.y - y, hi.z - z));
		// The side covers the widest extent from the snapped corner, rounded up to a multiple of
		// the scale and at least one scale. For example, scale 2 and box (1,1,1)-(4,2,3) give
		// corner (0,0,0), side 4 and cube (0,0,0)-(4,4,4).
		side = Math.max(scale, Math.ceil(side / scale) * scale);
		BoundingBox2 cube = new BoundingBox2();
		cube.include(x, y, z);
		cube.include(x + side, y + side, z + side);
		return cube;
	}
}
