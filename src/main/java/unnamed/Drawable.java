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
import app.math.Vec3d;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

public class Drawable implements SpatialIndex {
    public static int limit = 100000;

    public static final double SCALE_FACTOR = 2.0;
    public static final int BATCH_LIMIT = 1000;

    public static final double UNIT_SIZE = 1.0;

    private double scale = UNIT_SIZE;
    private GroupNode2 root;

    private Settings settings;

    private Map<Node5, Integer> nodeMarks = new ConcurrentHashMap<>();
    @NonNull
    private final Function<BoundingBox2, Node5> nodeFactory = GroupNode2.factory();

    @Override
    public double getScale() {
        return scale;
    }

    public Drawable(BoundingBox2 bl, double scale, Settings settings) {
        this.scale = scale;
        this.settings = settings;
        BoundingBox2 clipped = SpatialIndex.clipBounds(bl, this.scale);
        if (clipped != null) {
            Node5 rootNode = createNode(clipped);
            attachRoot(rootNode);
        }
    }

    public Drawable(List<Pickable> list, double scale, Settings settings) {
        this.scale = scale;
        this.settings = settings;
        addPickables(list, true);
    }

    @Override
    public Node5 createNode(BoundingBox2 bounds) {
        Node5 node = nodeFactory.apply(bounds);
        node.setOwner(this);
        nodeMarks.put(node, 0);
        return node;
    }

    public void addNodes(Collection<Node4> nodes) {
        synchronized (this) {
            root.refresh();
            for (Node4 node : nodes) {
                addNode(node, true);
            }
        }
    }

    public Pair<Set<Node4>, Set<Node4>[]> pick(AudioDevice device) {
        if (root == null || device == null || device.getViewport() == null) {
            return null;
        }

        Viewport rootView = device.getViewport().createView(settings);

        @SuppressWarnings("unchecked")
        Set<Node4>[] byGroup = new HashSet[1024];
        Set<Node4> entities = new HashSet<>();

        int processed = 0;
        int estimated = estimateCount(limit);
        List<Node4> activeNodes = new ArrayList<>();

        // The current node (or the members of its group) is collected before the search
        Node4 currentActive = Session2.current();
        if (currentActive != null && currentActive.getContext() == settings) {
            PropertyNode parent = currentActive.findEnabledAncestor();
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
                processed = GroupNode2.collectNode(activeNode, true, rootView, byGroup, entities, processed);
            }
        }

        QueryFilter predicate = new QueryFilter(this, device);
        return collect(rootView, predicate, estimated, byGroup, entities);
    }

    public Pair<Set<Node4>, Set<Node4>[]> collect(Viewport view, Predicate<Pickable> predicate, int limit, @NonNull Set<Node4>[] byGroup, @NonNull Set<Node4> entities) {
        root.collectInto(view, predicate, byGroup, entities, limit, 0);
        return new Pair<>(entities, byGroup);
    }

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
            int depth = frontier.get(0).getDepth();
            MutableInt levelCount = new MutableInt(0);
            for (Node5 node : frontier) {
                if (done.get()) {
                    break;
                }
                node.forEachItem(item -> {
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
        Viewport pickView = parentView.deriveView(atX, atY, settings, sizePx);
        return root.pickNodes(pickView, predicate, maxCount, anchor, strictTime);
    }

    public void addShapes(Group parent) {
        for (Map.Entry<Node5, Integer> entry : nodeMarks.entrySet()) {
            Node5 node = entry.getKey();

            BoundingBox2 bounds = node.getBounds();
            if (!BoundingBox2.isEmpty(bounds) || !node.isVisible()) {
                continue;
            }

            Appearance appearance = new Appearance();

            Shape3D shape3D = new Shape3D();
            ShapeFactory.applyGeometry(shape3D, redGeometry);
            shape3D.setAppearance(appearance);

            Transform3D transform = new Transform3D();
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
        if (!(rootNode instanceof GroupNode2)) {
            return null;
        }
        root = (GroupNode2) rootNode;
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
