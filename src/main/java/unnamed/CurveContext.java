package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.LinkedHashSet;
import java.util.function.Function;
import java.util.function.Predicate;

import app.math.Matrix4Store;

/**
 * A clipping context over the points of a scene: the filter's own items plus the scene objects
 * added to it for a task (kept or removed with a margin, each by its collision mode). It reads its
 * settings from the source it was made for (settings, or a scene object), and can move the
 * clipping objects by a transform.
 */
public class CurveContext extends MemberFilter {

	private final Object source;
	private final Matrix4Store transform;
	private final boolean enabled;
	private final String name;
	/**
	 * Insertion ordered; adding a node again replaces its filter and keeps its place.
	 */
	private final Map<Node4, Filter3> nodes = new LinkedHashMap<>();

	public CurveContext(Object source, Matrix4Store transform, boolean enabled, String name) {
		this.source = source;
		this.transform = transform;
		this.enabled = enabled;
		this.name = name;
	}

	public CurveContext(Object source, String name) {
		this(source, null, true, name);
	}

	/** An empty, enabled context of no source. */
	public static CurveContext createDefault() {
		return new CurveContext(null, null, true, "");
	}

	public Settings getSettings() {
		if (source instanceof Settings)
			return (Settings) source;
		// A source that is neither settings nor a scene object, or no source, gives null.
		return source instanceof Node4 ? ((Node4) source).getOwnSettings() : null;
	}

	public Project2 getProject() {
		return getSettings();
	}

	/** The file of points the context reads: the project file of its settings, null when it has none. */
	public ProjectFile getSource() {
		Settings settings = getSettings();
		return settings != null ? settings.getProjectFile() : null;
	}

	/** The clipping tools of the context: its own items and those made for the scene objects added to it. */
	public List<AbstractTool> getTools() {
		// A new list each call; changing it leaves the context as it is.
		List<AbstractTool> tools = new ArrayList<>(getActiveItems());
		tools.addAll(nodes.values());
		return tools;
	}

	/** Clips the points with the object: keeps or removes those within the margin of it. */
	public void addNode(Node4 node, Settings settings, CollisionMode mode, float margin) {
		// A node with its own transform keeps it; only one without gets the context's.
		if (transform != null && node.getTransform() == null)
			node.setTransform(new Matrix4Store(transform));
		// The node must be a Marker, or the cast throws.
		nodes.put(node, new Filter3((Marker) node, settings, mode, margin));
	}

	public void removeNode(Node4 node) {
		nodes.remove(node);
	}

	/** Clips the points with the object as the mode says (none: no more); false without an object. */
	public boolean apply(Node4 node, CollisionMode mode) {
		if (node == null)
			return false;
		if (mode == null || mode == CollisionMode.NONE)
			removeNode(node);
		else
			addNode(node, getSettings(), mode, 0F);
		return true;
	}

	/** Keeps only (or removes) the points in the box. */
	public void restrictTo(Bounds2 box, CollisionMode mode) {
		addNode(box, getSettings(), mode, 0F);
	}

	/**
	 * The test a point of the octree node must pass: the context's clipping items and objects
	 * combined, null when nothing clips or the context is disabled.
	 */
	public Predicate<Point2> createFilter(OctreeNode2 node) {
		if (!enabled)
			return null;
		List<AbstractTool> items = new ArrayList<>(getActiveItems());
		items.addAll(nodes.values());
		// The octree node's bounds are passed on with the combined items.
		return combinePredicates(items, getMode(), null, node.getBounds(false));
	}

	/** The root of the octree of the point cloud the context reads, null while there is none. */
	public OctreeNode2 getIndex() {
		Project2 project = getProject();
		Filter4 cloud = project != null ? project.getFilter() : null;
		return cloud != null ? cloud.getRoot() : null;
	}

	/**
	 * The points of the context's cloud that lie inside the detector and pass the context's clipping,
	 * each made into an intersection by make. Empty without a cloud or a detector.
	 */
	public <T> List<T> collectIntersections(Node4 detector, Function<? super Point2, T> make) {
		List<T> hits = new ArrayList<>();
		OctreeNode2 root = getIndex();
		if (root == null || detector == null)
			return hits;
		Marker region = detector.asMarker();
		Set<OctreeNode2> nodes = new LinkedHashSet<>();
		// Nodes are chosen by the region first; the points of a chosen node are tested again,
		// since a node reaching into the region can hold points outside it.
		root.collectNodes(new Filter3(region), false, false, nodes);
		for (OctreeNode2 node : nodes) {
			// A node may give no point list; it is skipped.
			List<Point2> points = node.collectPoints(this, 1, p -> p, false, false, null, null);
			if (points != null)
				for (Point2 p : points)
					if (region.test(p))
						hits.add(make.apply(p));
		}
		return hits;
	}

	/** The octree walked for picking and depth queries: the same tree as {@link #getIndex()}. */
	public OctreeNode2 getSpatialIndex() {
		return getIndex();
	}

	/**
	 * The tools that limit which nodes of the tree a query reaches: the enabled ones that keep only
	 * the points inside them. None when no tool does (then the query reaches every node).
	 */
	public List<AbstractTool> getRange() {
		List<AbstractTool> range = new ArrayList<>();
		// Only enabled filters in the ISOLATE state narrow the walk.
		for (AbstractTool tool : getTools())
			if (tool.isEnabled() && tool instanceof Filter3 && ((Filter3) tool).getState() == CollisionMode.ISOLATE)
				range.add(tool);
		return range;
	}

	/** The projector taken into the coordinates of the context's points: moved back by the context's transform. */
	public ViewProjector createProjector(SceneVisibilityGroup projector) {
		if (transform == null)
			return projector;
		// The inverse undoes the context's transform; without one the projector is returned as it
		// is.
		Matrix4Store inverse = new Matrix4Store(transform);
		inverse.invert();
		return projector.withTransform(getProject(), inverse);
	}

	@Override
	public String getName() {
		return name;
	}
}
