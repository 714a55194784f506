/*
 * Keeps pickable objects in an octree whose cells split down to the scale, and answers point, ray
 * and view picks over it. Insertion places each object in the deepest octant cell that fully holds
 * it, rebuilding the root when an object falls outside and growing is asked for. Picks seed the
 * result with the current selection, then walk the tree through a derived view. Root, scale,
 * settings and the registry of created cells are shared state. Inserts lock on this; reads and
 * addShapes do not take that lock.
 */
package unnamed;

import org.apache.commons.lang3.mutable.MutableInt;

import annotations.NonNull;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.util.Pair;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

public class Drawable implements SpatialIndex {
    /**
     * Shared by every instance: pick(AudioDevice) passes it to estimateCount as the weight budget.
     */
    public static int limit = 100000;

    public static final double SCALE_FACTOR = 2.0;
    public static final int BATCH_LIMIT = 1000;

    /**
     * Default scale, and the edge of the unit geometry that addShapes stretches over each cell.
     */
    public static final double UNIT_SIZE = 1.0;

    /**
     * Smallest cell size: place stops splitting once half a cell's largest extent drops below it.
     */
    private double scale = UNIT_SIZE;
    /**
     * Stays null until a non-empty clipped box or object arrives; most queries then return empty,
     * zero or null.
     */
    private GroupNode2 root;

    private Settings settings;

    /**
     * Every cell made by createNode is keyed here with 0, and addShapes draws from these keys. It
     * is a concurrent map because addShapes reads it without the lock.
     */
    private Map<Node5, Integer> nodeMarks = new ConcurrentHashMap<>();
    @NonNull
    private final Function<BoundingBox2, Node5> nodeFactory = GroupNode2.factory();

    @Override
    public double getScale() {
        return scale;
    }

    /**
     * The root exists only when clipBounds returns non-null; otherwise the first insert creates
     * it.
     */
    public Drawable(BoundingBox2 bl, double scale, Settings settings) {
        this.scale = scale;
        this.settings = settings;
        BoundingBox2 clipped = SpatialIndex.clipBounds(bl, this.scale);
        if (clipped != null) {
            Node5 rootNode = createNode(clipped);
            attachRoot(rootNode);
        }
    }

    /**
     * The root is grown from the objects; with a null or empty list it stays null.
     */
    public Drawable(List<Pickable> list, double scale, Settings settings) {
        this.scale = scale;
        this.settings = settings;
        addPickables(list, true);
    }

    @Override
    public Node5 createNode(BoundingBox2 bounds) {
        // Owner and registry entry are set here, so every cell, root or child, goes through this
        // method.
        Node5 node = nodeFactory.apply(bounds);
        node.setOwner(this);
        nodeMarks.put(node, 0);
        return node;
    }

    public void addNodes(Collection<Node4> nodes) {
        synchronized (this) {
            // Calls refresh on the root without a null check, so a root must already exist.
            root.refresh();
            for (Node4 node : nodes) {
                addNode(node, true);
            }
        }
    }

    /** Puts the objects into the index; with {@code grow} the root cell grows to hold those outside it. */
    public void addPickables(List<Pickable> list, boolean grow) {
        if (list == null) {
            return;
        }
        // The whole list goes in under one lock, so no other insert interleaves with it.
        synchronized (this) {
            for (Pickable pickable : list) {
                insert(pickable, grow);
            }
        }
    }

    /** Puts the object into the index; with {@code grow} the root cell grows to hold it when it lies outside. */
    public void addNode(Node4 node, boolean grow) {
        synchronized (this) {
            insert(node, grow);
        }
    }

    private void insert(Pickable pickable, boolean grow) {
        // Null objects and objects with empty bounds are skipped silently.
        BoundingBox2 box = pickable != null ? pickable.getPrimary() : null;
        if (!BoundingBox2.isNonEmpty(box)) {
            return;
        }
        // Without grow, an object outside an existing root is still kept: place finds no octant
        // holding it and leaves it in the root cell.
        if (root == null || grow && !holds(root.getBounds(), box)) {
            List<Object> items = new ArrayList<>();
            BoundingBox2 all = new BoundingBox2(box);
            // The old root's bounds and items are gathered first, so every existing item can be
            // placed again in the larger root.
            if (root != null) {
                all.extend(root.getBounds());
                collectItems(root, items);
            }
            BoundingBox2 clipped = SpatialIndex.clipBounds(all, this.scale);
            // If clipping fails or the new node is rejected, the root is left unchanged and the
            // new object is dropped.
            if (clipped == null || attachRoot(createNode(clipped)) == null) {
                return;
            }
            for (Object item : items) {
                // Each old item is placed again from the top of the new root.
                place(root, (Pickable) item);
            }
        }
        place(root, pickable);
    }

    /** Puts the object into the smallest cell (made as needed, no smaller than the scale) that holds it. */
    private void place(Node5 cell, Pickable pickable) {
        BoundingBox2 box = pickable.getPrimary();
        // Worked case with scale 1 and a cell of extent 4: half is 2, so it descends to extent 2;
        // half is 1, so it descends to extent 1; half is 0.5, so it stops.
        while (cell.getBounds().getMaxExtent() / 2 >= scale) {
            PointD3 lo = cell.getBounds().getMin(), hi = cell.getBounds().getMax();
            PointD3 c = box.getCenter();
            double mx = (lo.x + hi.x) / 2, my = (lo.y + hi.y) / 2, mz = (lo.z + hi.z) / 2;
            // Bit 0 marks the upper half in x, bit 1 in y, bit 2 in z. Example: cell [0,4]³ and
            // centre (3,1,3) give 1|0|4 = 5.
            byte octant = (byte) ((c.x >= mx ? 1 : 0) | (c.y >= my ? 2 : 0) | (c.z >= mz ? 4 : 0));
            BoundingBox2 sub = new BoundingBox2();
            // The two corners span the chosen octant's half of the cell on each axis.
            sub.include((octant & 1) != 0 ? mx : lo.x, (octant & 2) != 0 ? my : lo.y, (octant & 4) != 0 ? mz : lo.z);
            sub.include((octant & 1) != 0 ? hi.x : mx, (octant & 2) != 0 ? hi.y : my, (octant & 4) != 0 ? hi.z : mz);
            // The octant comes from the centre alone, so a box that straddles a midplane stays in
            // the current cell.
            if (!holds(sub, box)) {
                break;
            }
            Node5 child = cell.getChild(octant);
            // Children are made lazily, through createNode, so they are registered.
            if (child == null) {
                child = createNode(sub);
                cell.setChild(octant, child);
            }
            cell = child;
        }
        cell.addItem(pickable);
    }

    /** The cells whose bounds hold the point, from the root down: the cells whose objects may contain it. */
    public List<Node5> query(double x, double y, double z) {
        List<Node5> cells = new ArrayList<>();
        Node5 cell = root;
        // Empty when there is no root or the point lies outside it. Bounds are inclusive, so a
        // point on a midplane follows the lowest-index child that holds it.
        while (cell != null && holds(cell.getBounds(), x, y, z)) {
            cells.add(cell);
            Node5 next = null;
            for (int i = 0; i < 8 && next == null; i++) {
                Node5 child = cell.getChild(i);
                if (child != null && holds(child.getBounds(), x, y, z)) {
                    next = child;
                }
            }
            cell = next;
        }
        return cells;
    }

    private static boolean holds(BoundingBox2 box, double x, double y, double z) {
        PointD3 lo = box.getMin(), hi = box.getMax();
        // Inclusive on both faces.
        return x >= lo.x && y >= lo.y && z >= lo.z && x <= hi.x && y <= hi.y && z <= hi.z;
    }

    private static boolean holds(BoundingBox2 outer, BoundingBox2 inner) {
        PointD3 olo = outer.getMin(), ohi = outer.getMax(), ilo = inner.getMin(), ihi = inner.getMax();
        // Inclusive containment, so equal boxes hold each other.
        return ilo.x >= olo.x && ilo.y >= olo.y && ilo.z >= olo.z && ihi.x <= ohi.x && ihi.y <= ohi.y && ihi.z <= ohi.z;
    }

    /**
     * Depth-first: a cell's items come before its children's.
     */
    private static void collectItems(Node5 cell, List<Object> items) {
        cell.forEachItem(items::add);
        cell.forEachChild(child -> collectItems(child, items));
    }

    /** The objects whose bounds the ray from the origin along the direction meets, found through the cells it crosses. */
    public List<Pickable> candidates(PointD3 origin, Vec3d direction) {
        List<Pickable> found = new ArrayList<>();
        if (root != null && origin != null && direction != null) {
            collectAlong(root, origin, direction, found);
        }
        return found;
    }

    /**
     * Subtrees whose cell the ray misses are skipped. The contains check keeps an item from being
     * listed twice.
     */
    private static void collectAlong(Node5 cell, PointD3 o, Vec3d d, List<Pickable> found) {
        if (!meets(cell.getBounds(), o, d)) {
            return;
        }
        cell.forEachItem(item -> {
            // Items that are not Pickable are ignored.
            if (item instanceof Pickable && meets(((Pickable) item).getPrimary(), o, d) && !found.contains(item)) {
                found.add((Pickable) item);
            }
        });
        cell.forEachChild(child -> collectAlong(child, o, d, found));
    }

    /** Whether the ray (forward from the origin) passes through the box: the slabs of the three axes overlap. */
    private static boolean meets(BoundingBox2 box, PointD3 o, Vec3d d) {
        if (!BoundingBox2.isNonEmpty(box)) {
            return false;
        }
        PointD3 lo = box.getMin(), hi = box.getMax();
        double[] from = { o.x, o.y, o.z }, dir = { d.x, d.y, d.z }, min = { lo.x, lo.y, lo.z }, max = { hi.x, hi.y, hi.z };
        // tNear starts at 0, so parts of the box behind the origin are ignored, and an origin
        // inside the box counts as a hit.
        double tNear = 0, tFar = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            // A near-zero component means the ray runs parallel to that slab, so it hits only if
            // the origin lies within the slab.
            if (Math.abs(dir[i]) < 1e-15) {
                if (from[i] < min[i] || from[i] > max[i]) {
                    return false;
                }
                continue;
            }
            // Example: origin (0,0,0), direction (1,0,0), box x∈[2,3], y,z∈[-1,1]. For x, t spans
            // [2,3]; y and z are parallel and contain 0, so it is a hit.
            double t1 = (min[i] - from[i]) / dir[i], t2 = (max[i] - from[i]) / dir[i];
            tNear = Math.max(tNear, Math.min(t1, t2));
            tFar = Math.min(tFar, Math.max(t1, t2));
            if (tNear > tFar) {
                return false;
            }
        }
        return true;
    }

    /** The most objects a pick hands back: the limit, or the number of objects the index holds when fewer. */
    public int getOption(int limit) {
        // Every call collects all items, so its cost grows with the size of the index.
        if (root == null) {
            return 0;
        }
        List<Object> items = new ArrayList<>();
        collectItems(root, items);
        return Math.min(limit, items.size());
    }

    /**
     * The objects at the pixel (x, y) of the view, within the tolerance (pixels), that the predicate accepts
     * and that lie in the selection of the filter when it has one; at most maxCount, nearest first. Picks
     * for guide lines search without a time limit.
     */
    public List<PickNode> pick(int x, int y, AudioDevice device, Viewport view, Predicate<Pickable> predicate, double tolerance,
            int maxCount, Filter4 filter, boolean forGuides) {
        if (root == null || view == null) {
            return new ArrayList<>();
        }
        // A null or empty selection puts no limit on the result.
        BoundingBox2 selection = filter != null ? filter.select(true) : null;
        Predicate<Pickable> accept = p -> (predicate == null || predicate.test(p))
                && (!BoundingBox2.isNonEmpty(selection) || overlaps(selection, p.getPrimary()));
        // No anchor is passed, and the time limit is strict unless the pick is for guide lines.
        return pickInView(x, y, device, view, accept, tolerance, maxCount, null, !forGuides);
    }

    private static boolean overlaps(BoundingBox2 a, BoundingBox2 b) {
        // Touching boxes count as overlapping, and an empty b never overlaps. The caller has
        // already checked a for emptiness.
        if (!BoundingBox2.isNonEmpty(b)) {
            return false;
        }
        PointD3 alo = a.getMin(), ahi = a.getMax(), blo = b.getMin(), bhi = b.getMax();
        return alo.x <= bhi.x && blo.x <= ahi.x && alo.y <= bhi.y && blo.y <= ahi.y && alo.z <= bhi.z && blo.z <= ahi.z;
    }

    public Pair<Set<Node4>, Set<Node4>[]> pick(AudioDevice device) {
        // Returns null with no root, device or viewport. Otherwise it returns the entity set and a
        // 1024-slot array of group sets, both filled in place.
        if (root == null || device == null || device.getViewport() == null) {
            return null;
        }

        Viewport rootView = device.getViewport().createView(settings);

        @SuppressWarnings("unchecked")
        Set<Node4>[] byGroup = new HashSet[1024];
        Set<Node4> entities = new HashSet<>();

        int processed = 0;
        // estimateCount returns a tree depth (or an integer extreme), and that value is what
        // collect later receives as its limit.
        int estimated = estimateCount(limit);
        List<Node4> activeNodes = new ArrayList<>();

        // The current node (or the members of its group) is collected before the search
        Node4 currentActive = Session2.current().getSelection() instanceof Node4 ? (Node4) Session2.current().getSelection() : null;
        // The current selection counts only when its context is these settings.
        if (currentActive != null && currentActive.getContext() == settings) {
            PropertyNode parent = currentActive.findEnabledAncestor();
            // When the nearest enabled ancestor is an Archive, all of its nodes that match the
            // device are seeded instead of the selection alone.
            if (parent instanceof Archive) {
                ((Archive) parent).forEachNode(child -> {
                    if (child.matches(device)) {
                        activeNodes.add(child);
                    }
                });
            } else if (currentActive.matches(device)) {
                activeNodes.add(currentActive);
            }
        }

        if (!CollectionUtils.isEmpty(activeNodes)) {
            for (Node4 activeNode : activeNodes) {
                // Seeded nodes go into the sets before the tree walk.
                processed = GroupNode2.collectNode(activeNode, true, rootView, byGroup, entities, processed);
            }
        }

        QueryFilter predicate = new QueryFilter(this, device);
        return collect(rootView, predicate, estimated, byGroup, entities);
    }

    /**
     * Calls the root without a null check, and fills and returns the given sets rather than new
     * ones.
     */
    public Pair<Set<Node4>, Set<Node4>[]> collect(Viewport view, Predicate<Pickable> predicate, int limit, @NonNull Set<Node4>[] byGroup, @NonNull Set<Node4> entities) {
        root.collectInto(view, predicate, byGroup, entities, limit, 0);
        return new Pair<>(entities, byGroup);
    }

    /**
     * Counts object weights level by level, breadth-first, and returns the deepest level whose
     * running total stays within limit. Example: limit 10 with level weights 4, 5, 3: totals 4 and
     * 9 keep depths 0 and 1, but 12 exceeds it, so the result is 1. If the root's own level
     * exceeds limit, the result is Integer.MIN_VALUE; with no root it is Integer.MAX_VALUE.
     */
    public int estimateCount(int limit) {
        int best = Integer.MIN_VALUE;
        if (root == null) {
            return Integer.MAX_VALUE;
        }
        BooleanHolder done = new BooleanHolder(false);
        List<Node5> frontier = new ArrayList<>();
        frontier.add(root);
        MutableInt total = new MutableInt(0);

        while (true) {
            if (done.get()) {
                return best;
            }
            if (CollectionUtils.isEmpty(frontier)) {
                done.set(true);
                break;
            }
            // Every frontier cell is reached by the same number of child steps, so the first one's
            // depth stands for the whole level.
            int depth = frontier.get(0).getDepth();
            MutableInt levelCount = new MutableInt(0);
            for (Node5 node : frontier) {
                if (done.get()) {
                    break;
                }
                node.forEachItem(item -> {
                    // Only Node4 items count, by their weight; counting stops as soon as the
                    // budget is passed.
                    if (!done.get() && item instanceof Node4) {
                        levelCount.add(((Node4) item).getWeight());
                        if (total.getValue() + levelCount.getValue() > limit) {
                            done.set(true);
                        }
                    }
                });
            }
            if (done.get()) {
                break;
            }
            // A level is added to the total only after it has been counted in full.
            total.add(levelCount.getValue());
            best = depth;
            List<Node5> nextLevel = new ArrayList<>();
            for (Node5 node : frontier) {
                node.forEachChild(child -> {
                    if (child != null) {
                        nextLevel.add(child);
                    }
                });
            }
            frontier = nextLevel;
        }
        return best;
    }

    public List<PickNode> pickInView(int atX, int atY, AudioDevice device, Viewport parentView, Predicate<Pickable> predicate, double sizePx, int maxCount, Matrix4Store anchor, boolean strictTime) {
        // Requires a root. The derived view covers sizePx around the pixel, and picking within it
        // is done by the root.
        Viewport pickView = parentView.deriveView(atX, atY, settings, sizePx);
        return root.pickNodes(pickView, predicate, maxCount, anchor, strictTime);
    }

    /**
     * Draws one box per registered cell that has non-empty bounds and is visible. It does this
     * without the lock, iterating the concurrent registry.
     */
    public void addShapes(Group parent) {
        for (Map.Entry<Node5, Integer> entry : nodeMarks.entrySet()) {
            Node5 node = entry.getKey();

            BoundingBox2 bounds = node.getBounds();
            if (BoundingBox2.isEmpty(bounds) || !node.isVisible()) {
                continue;
            }

            Appearance appearance = new Appearance();

            Shape3D shape3D = new Shape3D();
            ShapeFactory.applyGeometry(shape3D, redGeometry);
            shape3D.setAppearance(appearance);

            Transform3D transform = new Transform3D();
            // The unit geometry is moved to the cell's min corner and stretched by its three
            // sizes.
            transform.setTranslation(new Vec3d(bounds.getMinCorner()));
            transform.setScale(new Vec3d(bounds.getSizeX(), bounds.getSizeY(), bounds.getSizeZ()));

            TransformGroup transformGroup = new TransformGroup();
            transformGroup.setTransform(transform);
            transformGroup.addChild(shape3D);

            BranchGroup branchGroup = new BranchGroup();
            branchGroup.setCapability(17);
            branchGroup.addChild(transformGroup);

            parent.addChild(branchGroup);
        }
    }

    private static final List<Geometry> whiteGeometry = ShapeFactory.createGeometry(UNIT_SIZE, Color.WHITE);

    private static final List<Geometry> redGeometry = ShapeFactory.createGeometry(UNIT_SIZE, Color.RED);

    @Override
    public Node5 getRoot() {
        return root;
    }

    @Override
    public Node5 attachRoot(Node5 rootNode) {
        // Nodes that are not GroupNode2 are rejected with null, and the current root is kept.
        if (!(rootNode instanceof GroupNode2)) {
            return null;
        }
        root = (GroupNode2) rootNode;
        // The new root is cut from any parent and set to depth 0 before it is reset.
        root.setParent((Node5) null);
        root.setDepth((byte) 0);
        root.reset();
        return root;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public void setSettings(Settings settings) {
        this.settings = settings;
    }
}
