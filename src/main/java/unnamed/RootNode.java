package unnamed;

import java.util.function.Function;

/**
 * The root cell of a {@link SpatialIndex}: a node that knows its index and the level the tree
 * starts counting from.
 */
public class RootNode extends Node5 {

	private byte baseLevel;

	/**
	 * The stored base level starts at 0 until setDepth is called.
	 */
	public RootNode(BoundingBox2 bounds) {
		super(bounds);
	}

	/** Makes root nodes for the given boxes. */
	public static Function<BoundingBox2, RootNode> defaultFactory() {
		return RootNode::new;
	}

	/** Same as {@link #defaultFactory()}, typed as plain nodes. */
	public static Function<BoundingBox2, Node5> factory() {
		return RootNode::new;
	}

	/** The index the node belongs to. */
	public void setIndex(SpatialIndex index) {
		setOwner(index);
	}

	public SpatialIndex getIndex() {
		return getOwner();
	}

	/** Hangs the node under the parent at its octant; with no parent, takes it out of its present one. */
	public void setParent(Node5 parent) {
		if (parent != null)
			parent.setChild(getOctant(), this);
		else if (getParent() != null && getParent().getChild(getOctant()) == this)
			getParent().setChild(getOctant(), null);
	}

	/** The level the node stands at when it has no parent. */
	public void setDepth(byte level) {
		this.baseLevel = level;
	}

	@Override
	public int getLevel() {
		// A node under a parent takes its level from the tree above, and baseLevel is ignored.
		// baseLevel counts only while the node has no parent.
		return getParent() == null ? baseLevel : super.getLevel();
	}

	/** Marks the node and all below it as not drawn yet, so that they are drawn again. */
	public void rebuild() {
		reset(this);
	}

	/** Same as {@link #rebuild()}. */
	public void refresh() {
		rebuild();
	}

	private static void reset(Node5 node) {
		// Each node is reset before its children, depth first down the whole subtree.
		node.initialize();
		node.forEachChild(RootNode::reset);
	}
}
