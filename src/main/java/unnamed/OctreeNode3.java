package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import app.math.PointD3;

/** A node of the octree over the cells of a {@link Grid}: its box and, at the leaves, the cells in it by key. */
public class OctreeNode3 extends Node5 {

	private final Map<String, Mode3> cells = new LinkedHashMap<>();

	public OctreeNode3(BoundingBox2 bounds) {
		super(bounds);
	}

	/** Makes plain nodes for the given boxes. */
	public static Function<BoundingBox2, OctreeNode3> defaultFactory() {
		return OctreeNode3::new;
	}

	public Map<String, Mode3> getCells() {
		return cells;
	}

	public void addCell(Mode3 cell) {
		// A cell with a key already present replaces the old one but keeps its position.
		cells.put(cell.getKey(), cell);
	}

	/** Hangs the node under the parent at its octant; with no parent, takes it out of its present one. */
	public void setParent(Node5 parent) {
		// A node is only taken out when its old parent still holds it at its octant, so a slot
		// another node has taken since stays as it is.
		if (parent != null)
			parent.setChild(getOctant(), this);
		else if (getParent() != null && getParent().getChild(getOctant()) == this)
			getParent().setChild(getOctant(), null);
	}

	/** The box of the child at the octant: bit 0 the high half along x, bit 1 along y, bit 2 along z. */
	public BoundingBox2 getChildBounds(int octant) {
		PointD3 lo = getBounds().getMin(), hi = getBounds().getMax();
		// The same octant bits as OctreeCell.octantOf. Bounds 0..10 at octant 3 give x and y 5..10
		// and z 0..5.
		double mx = (lo.x + hi.x) / 2, my = (lo.y + hi.y) / 2, mz = (lo.z + hi.z) / 2;
		BoundingBox2 box = new BoundingBox2();
		box.include((octant & 1) != 0 ? mx : lo.x, (octant & 2) != 0 ? my : lo.y, (octant & 4) != 0 ? mz : lo.z);
		box.include((octant & 1) != 0 ? hi.x : mx, (octant & 2) != 0 ? hi.y : my, (octant & 4) != 0 ? hi.z : mz);
		return box;
	}

	/** Adds the leaves under the node whose boxes the filter's region meets. */
	public void collect(Filter3 filter, Set<Node5> leaves) {
		// A box the filter misses prunes the whole subtree.
		if (!filter.matches(getBounds(), null))
			return;
		boolean leaf = true;
		for (int i = 0; i < 8; i++) {
			Node5 child = getChild(i);
			// Children of other Node5 kinds are neither followed nor make this node an inner one.
			if (child instanceof OctreeNode3) {
				leaf = false;
				((OctreeNode3) child).collect(filter, leaves);
			}
		}
		if (leaf)
			leaves.add(this);
	}
}
