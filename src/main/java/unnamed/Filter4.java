package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;


/**
 * A point cloud kept as an octree of nodes stored in files: how its nodes are laid out in the files,
 * the number of values of each point, how many points a node holds at most, the spacing of the
 * points at each level (halved at each level down), the transform applied to the points, its
 * settings and its root node.
 */
public class Filter4 implements SceneItem {

    /** Flag of a render budget: build the points of a node. */
    public static final int SHOW_POINTS = 1;
    /** Flag of a render budget: build the bounding box of a node. */
    public static final int SHOW_BOUNDS = 2;

    private Settings settings;
    private OctreeNode2 index;
    private CurveContext curve;
    private LayoutMode layoutMode = LayoutMode.UNDEFINED;
    private Function<Point2, Point2> transform = Function.identity();
    private int fieldCount = 3;
    private int nodeCapacity = 200;
    private double spacing = 1.0;
    private int baseLevel;
    private Encoding limit = Encoding.DEFAULT;
    private BoundingBox2 selection;
    private NodeInfo format = NodeInfo.OCTREE_V1;

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /** The root node of the octree, or null while the cloud is not read. */
    public OctreeNode2 getIndex() {
        return index;
    }

    public void setIndex(OctreeNode2 index) {
        this.index = index;
    }

    /** The project the cloud's points are in: its settings. */
    @Override
    public Project2 getModel() {
        return settings;
    }

    /**
     * The angles the cloud's bounds span seen from the origin of its frame (where it was scanned from):
     * the whole sphere when the origin lies within them; null while the cloud is not read.
     */
    @Override
    public Coordinate2 getExtent() {
        BoundingBox2 bounds = computeBounds(false);
        // Without a root, computeBounds gives empty bounds, so both cases are checked.
        if (index == null || !BoundingBox2.isValid(bounds))
            return null;
        app.math.PointD3 c = bounds.getCenter();
        // Distance from the frame's origin to the centre of the bounds' sphere.
        double distance = Math.sqrt(c.x * c.x + c.y * c.y + c.z * c.z), radius = bounds.getRadius();
        // The origin inside the sphere sees it all around: 2π across, π up and down.
        if (distance <= radius)
            return new Coordinate2(2 * Math.PI, Math.PI);
        // Angular size of the sphere from outside: radius 1 at distance 2 gives 2·asin(0.5) = π/3,
        // about 1.05.
        double angle = 2 * Math.asin(radius / distance);
        return new Coordinate2(angle, angle);
    }

    /** The nodes of the tree: those with children (the boxes of their groups) or the leaves. */
    @Override
    public List<OctreeNode2> getNodes(boolean boxes) {
        List<OctreeNode2> nodes = new ArrayList<>();
        if (index != null)
            index.visit(node -> {
                boolean inner = false;
                // A node is inner when any of its 8 children exists.
                for (int i = 0; i < 8 && !inner; i++)
                    inner = node.getChild(i) != null;
                // boxes true collects inner nodes, false the leaves; other node types are skipped.
                if (inner == boxes && node instanceof OctreeNode2)
                    nodes.add((OctreeNode2) node);
                return true;
            });
        return nodes;
    }

    /** The root node of the octree (the tree walked through from it), or null. */
    public OctreeNode2 getRoot() {
        return index;
    }

    public OctreeNode2 getTree() {
        return index;
    }

    public OctreeNode2 getTraverser() {
        return index;
    }

    /**
     * The nodes of the tree within the levels that the cutting tools touch at the resolution: those
     * already loaded are active, the others are pending (still to load).
     */
    public TileSetPair createRequest(List<AbstractTool> cutTools, Encoding levels, float resolution) {
        TileSetPair pair = new TileSetPair();
        if (index == null)
            return pair;
        NodeCollector cache = new NodeCollector();
        index.collect(cutTools, cache, resolution, levels.getSecond(), levels.getFirst());
        for (OctreeNode2 node : cache.getNodes())
            (node.isLoaded() ? pair.getActive() : pair.getPending()).add(node);
        return pair;
    }

    /** The range of levels the tree is walked through in. */
    public Encoding getLimit() {
        return limit;
    }

    public void setLimit(Encoding limit) {
        this.limit = limit == null ? Encoding.DEFAULT : limit;
    }

    /**
     * The bounds of the selected points; with none selected, empty bounds, or (when asked for the
     * whole cloud as fallback) the bounds of the cloud.
     */
    public BoundingBox2 select(boolean selectedOnly) {
        if (selection != null)
            return selection;
        // A set selection wins whatever the flag; without one, the flag picks empty bounds or
        // those of the cloud.
        return selectedOnly ? new BoundingBox2() : computeBounds(false);
    }

    public void setSelection(BoundingBox2 bounds) {
        this.selection = bounds;
    }

    public boolean isLoaded() {
        return index != null;
    }

    /** The bounds of the cloud: of its points when asked to work them out (and known), else of the root cell. */
    public BoundingBox2 computeBounds(boolean recalc) {
        return index != null ? index.getBounds(recalc) : new BoundingBox2();
    }

    /** The curves (tools) drawn on the cloud, or null. */
    public CurveContext getCurve() {
        return curve;
    }

    public void setCurve(CurveContext curve) {
        this.curve = curve;
    }

    /** The storage format of the node files. */
    public NodeInfo getFormat() {
        return format;
    }

    public void setFormat(NodeInfo format) {
        this.format = format == null ? NodeInfo.OCTREE_V1 : format;
    }

    public LayoutMode getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(LayoutMode mode) {
        this.layoutMode = mode == null ? LayoutMode.UNDEFINED : mode;
    }

    /** The transform applied to the points as they are read. */
    public Function<Point2, Point2> getTransform() {
        return transform;
    }

    public void setTransform(Function<Point2, Point2> transform) {
        this.transform = transform == null ? Function.identity() : transform;
    }

    /** How many values each point has (coordinates, then colour, intensity...). */
    public int getFieldCount() {
        return fieldCount;
    }

    public void setFieldCount(int count) {
        // At least 1 value per point.
        this.fieldCount = Math.max(1, count);
    }

    /** How many points a node holds at most before it is split. */
    public int getNodeCapacity() {
        return nodeCapacity;
    }

    public void setNodeCapacity(int capacity) {
        // At least 1 point per node.
        this.nodeCapacity = Math.max(1, capacity);
    }

    /** The level the cloud is shown from. */
    public int getBaseLevel() {
        return baseLevel;
    }

    public void setBaseLevel(int level) {
        // Never below level 0, the root.
        this.baseLevel = Math.max(0, level);
    }

    /** Sets the spacing of the points at the root level. */
    public void setSpacing(double spacing) {
        // Zero or negative spacing is ignored, keeping the spacing positive for the logarithm in
        // levelFor.
        if (spacing > 0)
            this.spacing = spacing;
    }

    /** The spacing of the points at the level: halved at each level down from the root's. */
    public double getPointSpacing(int level) {
        // Spacing 1.0 at level 3 gives 0.125; a negative level counts as the root.
        return spacing / Math.pow(2, Math.max(0, level));
    }

    /** The first level whose points are at most the distance apart. */
    public int levelFor(double distance) {
        // No level has points zero or a negative distance apart.
        if (distance <= 0)
            return Integer.MAX_VALUE;
        // log2(spacing / distance) rounded up: spacing 1, distance 0.3 gives 1.74, so level 2
        // (spacing 0.25). A distance at least the spacing gives 0.
        return (int) Math.max(0, Math.ceil(Math.log(spacing / distance) / Math.log(2)));
    }

    public int getLevel(double distance) {
        return levelFor(distance);
    }

    /** Reads size bytes of a node's data from the file, from the offset; null when they can't be read. */
    public byte[] readData(Path file, int size, long offset) {
        // A negative size reads nothing: the buffer is empty and an empty array is returned.
        ByteBuffer buffer = ByteBuffer.allocate(Math.max(0, size));
        try (FileChannel channel = FileChannel.open(file, StandardOpenOption.READ)) {
            channel.position(offset);
            // read may return fewer bytes than asked, so it loops; -1 means the end of the file.
            while (buffer.hasRemaining())
                if (channel.read(buffer) < 0)
                    break;
        } catch (IOException e) {
            Log.LOGGER.error("cannot read " + file, e);
            return null;
        }
        // A short read, such as an offset near or past the end, gives null rather than partial
        // data.
        return buffer.hasRemaining() ? null : buffer.array();
    }
}
