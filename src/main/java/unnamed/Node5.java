package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Predicate;

import app.math.PointD3;

/**
 * A node of an octree: a cell (its bounds), its parent and up to eight children by octant, its
 * level and label (the octants from the root), the items it holds, and whether it is shown.
 * {@link OctreeNode2} adds the points and their loading.
 */
public class Node5 {

	private static final AtomicLong ids = new AtomicLong();
	/**
	 * Volatile so a swap made by the setter is seen by every thread; the setter never stores null.
	 */
	private static volatile String[] controlFlags = new String[0];

	protected Settings settings;
	/**
	 * Ids come from one counter shared by all nodes, so each is unique in the process and the
	 * first is 1.
	 */
	private final long id = ids.incrementAndGet();
	private final BoundingBox2 cellBounds;
	private final Node5[] children = new Node5[8];
	private final List<Object> items = new ArrayList<>();
	private Node5 parent;
	/**
	 * -1 until setChild places the node under a parent.
	 */
	private byte octant = -1;
	private SpatialIndex owner;
	private Filter4 filter;
	private boolean rendered, visible = true;

	protected Node5(BoundingBox2 bounds) {
		// A null bounds gives a fresh default box, so the cell is never null.
		this.cellBounds = bounds == null ? new BoundingBox2() : new BoundingBox2(bounds);
	}

	/** A copy of the node's cell, place in the tree and owner (not its children). */
	protected Node5(Node5 other) {
		// Children and items are not carried over, and the copy draws its own new id.
		this.cellBounds = new BoundingBox2(other.cellBounds);
		this.parent = other.parent;
		this.octant = other.octant;
		this.owner = other.owner;
		this.filter = other.filter;
		this.settings = other.settings;
	}

	/** The text flags the point records of nodes are written with. */
	public static String[] controlFlags() {
		return controlFlags;
	}

	public static void setControlFlags(String[] flags) {
		// Null is stored as an empty array, so readers never get null.
		controlFlags = flags == null ? new String[0] : flags;
	}

	/**
	 * The octants from the root cell down to the cell of the given depth holding the point: the
	 * first entry stands for the root (0), each next one for the octant (x bit 1, y bit 2, z bit 4)
	 * taken below the one before. Null when the point lies outside the bounds.
	 */
	public static List<Integer> branchPath(double x, double y, double z, BoundingBox2 bounds, int depth) {
		if (bounds == null)
			return null;
		PointD3 lo = new PointD3(bounds.getMin()), hi = new PointD3(bounds.getMax());
		// Points on the max faces count as inside.
		if (x < lo.x || y < lo.y || z < lo.z || x > hi.x || y > hi.y || z > hi.z)
			return null;
		// A depth of 0 or -1 gives just [0]; below -1 the capacity is negative and the list
		// constructor throws.
		List<Integer> path = new ArrayList<>(depth + 1);
		path.add(0);
		for (int level = 0; level < depth; level++) {
			double mx = (lo.x + hi.x) / 2, my = (lo.y + hi.y) / 2, mz = (lo.z + hi.z) / 2;
			// A point on a midpoint goes to the upper half. Example: bounds 0..10 on each axis and
			// point (7, 2, 9) give x 1, y 0, z 4, so octant 5, and the next box is x 5..10, y
			// 0..5, z 5..10.
			int octant = (x >= mx ? 1 : 0) | (y >= my ? 2 : 0) | (z >= mz ? 4 : 0);
			if ((octant & 1) != 0) lo.x = mx; else hi.x = mx;
			if ((octant & 2) != 0) lo.y = my; else hi.y = my;
			if ((octant & 4) != 0) lo.z = mz; else hi.z = mz;
			path.add(octant);
		}
		return path;
	}

	public long getId() {
		return id;
	}

	public void initialize() {
		rendered = false;
	}

	// ---- cell ----

	public BoundingBox2 getCellBounds() {
		return cellBounds;
	}

	public BoundingBox2 getBounds(boolean recalc) {
		return cellBounds;
	}

	public BoundingBox2 getBounds() {
		return getBounds(false);
	}

	/** The number of points the node holds (its size as a point source). */
	public long getSize() {
		return getPointCount();
	}

	public double getExtent() {
		return cellBounds.getWidth();
	}

	/** How full the node is against its capacity; a plain cell is full. */
	public double getSizeRatio() {
		return 1;
	}

	// ---- tree ----

	public Node5 getParent() {
		return parent;
	}

	public Node5 getChild(int i) {
		// An index outside 0..7 gives null here, but setChild throws for it.
		return i >= 0 && i < 8 ? children[i] : null;
	}

	/** Puts the child at the octant (0..7), making this node its parent. */
	public void setChild(byte octant, Node5 child) {
		children[octant] = child;
		if (child != null) {
			child.parent = this;
			child.octant = octant;
		}
	}

	public void setOctant(byte octant) {
		this.octant = octant;
	}

	public byte getOctant() {
		return octant;
	}

	public int getLevel() {
		// The level is counted up to the root on every call.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/**
	 * A leaf has depth 0; the whole subtree is walked.
	 */
	public int getDepth() {
		int depth = 0;
		for (Node5 c : children)
			if (c != null)
				depth = Math.max(depth, c.getDepth() + 1);
		return depth;
	}

	/** The octants from the root to this node, "r" for the root. */
	public String getLabel() {
		// Example: octant 3 under octant 5 under the root gives "r53".
		return parent == null ? "r" : parent.getLabel() + octant;
	}

	public void forEachChild(Consumer<Node5> action) {
		for (Node5 c : children)
			if (c != null)
				action.accept(c);
	}

	public void addItem(Object item) {
		items.add(item);
	}

	public void forEachItem(Consumer<Object> action) {
		items.forEach(action);
	}

	/**
	 * Walks this node and the nodes below it in the given order, handing the visitor each node whose
	 * level lies in the range (all levels when null); below a node the visitor returns false for (or
	 * one past the range) nothing is visited. With {@code loadedOnly} only loaded nodes are handed over.
	 */
	public void traverse(Mode mode, Predicate<Node5> visitor, Encoding levels, boolean loadedOnly) {
		Encoding range = levels == null ? Encoding.DEFAULT : levels;
		// Both modes use a queue; every other mode recurses depth first, the node before its
		// children.
		if (mode == Mode.BREADTH_FIRST || mode == Mode.LEVEL_BY_LEVEL) {
			Deque<Node5> queue = new ArrayDeque<>();
			queue.add(this);
			while (!queue.isEmpty()) {
				Node5 node = queue.poll();
				if (node.visitOne(visitor, range, loadedOnly))
					node.forEachChild(queue::add);
			}
		} else if (visitOne(visitor, range, loadedOnly))
			forEachChild(c -> c.traverse(mode, visitor, range, loadedOnly));
	}

	public void traverse(Mode mode, Predicate<Node5> visitor) {
		traverse(mode, visitor, null, false);
	}

	/** Whether to go below the node: the visitor's answer, or true for a node above the range or not loaded. */
	private boolean visitOne(Predicate<Node5> visitor, Encoding range, boolean loadedOnly) {
		int level = getLevel();
		// The upper bound is inclusive; nothing below it is reached.
		if (level > range.getSecond())
			return false;
		// Nodes above the range or not loaded are not handed over, but their children still are.
		if (level < range.getFirst() || loadedOnly && !isLoaded())
			return true;
		return visitor.test(this);
	}

	/** Visits this node and, depth first, the children of each node the visitor returns true for. */
	public void visit(Predicate<Node5> visitor) {
		traverse(Mode.DEPTH_FIRST, visitor, null, false);
	}

	/** Visits like {@link #visit(Predicate)}; returns how many nodes the visitor returned true for. */
	public long countAll(Predicate<Node5> visitor) {
		AtomicLong count = new AtomicLong();
		visit(node -> {
			// A false answer both goes uncounted and cuts off that node's subtree.
			boolean accepted = visitor.test(node);
			if (accepted)
				count.incrementAndGet();
			return accepted;
		});
		return count.get();
	}

	/** Adds the nodes from the min to the max level that the tool cuts. */
	public void findNodes(AbstractTool cutTool, int minLevel, int maxLevel, Set<Node5> nodes) {
		int level = getLevel();
		if (level > maxLevel)
			return;
		// Both level bounds are inclusive.
		if (level >= minLevel)
			nodes.add(this);
		forEachChild(c -> c.findNodes(cutTool, minLevel, maxLevel, nodes));
	}

	public void findNodes(List<AbstractTool> cutTools, int minLevel, int maxLevel, Set<Node5> nodes) {
		for (AbstractTool t : cutTools)
			findNodes(t, minLevel, maxLevel, nodes);
	}

	/**
	 * The nodes from this one down to the level (all levels for -1) that the tools reach; with no
	 * tools, every node down to that level.
	 */
	public Set<Node5> query(List<AbstractTool> tools, int maxLevel) {
		Set<Node5> nodes = new java.util.LinkedHashSet<>();
		// The "|| true" keeps the walk going even for a node already in the set.
		if (tools == null || tools.isEmpty())
			traverse(Mode.DEPTH_FIRST, node -> nodes.add(node) || true, maxLevel < 0 ? null : new Encoding(0, maxLevel), false);
		else
			findNodes(tools, 0, maxLevel < 0 ? Integer.MAX_VALUE : maxLevel, nodes);
		return nodes;
	}

	/** Adds the rendered nodes here and below. */
	public void findRenderedNodes(AbstractTool cutTool, Set<Node5> nodes) {
		// The walk goes on below a node whether or not it is rendered.
		if (rendered)
			nodes.add(this);
		forEachChild(c -> c.findRenderedNodes(cutTool, nodes));
	}

	// ---- owner and state ----

	/** The spatial index the node belongs to. */
	public SpatialIndex getOwner() {
		return owner;
	}

	public void setOwner(SpatialIndex owner) {
		this.owner = owner;
	}

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	/** The project whose coordinates the node's points are in: its settings, else its index's. */
	public Project2 getFrame() {
		return settings != null ? settings : owner != null ? owner.getSettings() : null;
	}

	/** The filter the node's points are read with: its own, else its project's. */
	public Filter4 getFilter() {
		return filter != null ? filter : settings != null ? settings.getFilter() : null;
	}

	public void setFilter(Filter4 filter) {
		this.filter = filter;
	}

	public boolean isRendered() {
		return rendered;
	}

	public void setRendered(boolean rendered) {
		this.rendered = rendered;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public long getPointCount() {
		return items.size();
	}

	/** A plain node holds its items in memory: it is always loaded. */
	public boolean isLoaded() {
		return true;
	}

	public boolean isAvailable() {
		return isLoaded();
	}

	public CompletableFuture<Boolean> loadAsync() {
		return CompletableFuture.completedFuture(isLoaded());
	}

	public String describe() {
		return getLabel() + " level " + getLevel() + ", " + getPointCount() + " points";
	}
}
