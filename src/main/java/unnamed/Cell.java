package unnamed;

import java.lang.reflect.Array;

/**
 * The node tree of a point cloud: a root node ({@link OctreeNode2}) over the cloud's bounds, whose
 * nodes hold the points level by level. {@link #find} makes the codecs that read its points.
 */
public class Cell {

	private final OctreeNode2 root;
	private final ImportSettings settings;

	/** An empty tree over the bounds, built with the settings. */
	public Cell(BoundingBox2 bounds, ImportSettings settings) {
		this.root = new OctreeNode2(bounds);
		this.settings = settings;
	}

	public OctreeNode2 getRoot() {
		return root;
	}

	public ImportSettings getSettings() {
		return settings;
	}

	/** The bounds of the points (recalculated when asked), else those of the root cell. */
	public BoundingBox2 getBounds(boolean recalc) {
		return root.getBounds(recalc);
	}

	/** The attributes each point of the tree carries, in the order they are stored. */
	public AttributeSet getAttributeLayout() {
		return root.getAttributes();
	}

	/** Lets go of the point data of every node (it is read again when needed). */
	public void release() {
		root.refreshDepthFirst();
	}

	/**
	 * The codecs of the format that read points with the attributes at the level of a tree; all nodes
	 * of a level share one, made through the format's {@code (AttributeSet)} constructor.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Codec> T[] find(AttributeSet attributes, int level, Class<T> format) {
		// A negative level is refused before any reflective call is made.
		if (level < 0)
			throw new IllegalArgumentException("level " + level);
		// Array.newInstance gives the array the runtime type T[]. A cast Object[] would fail as
		// soon as a caller stores the result in a concrete array type.
		T[] found = (T[]) Array.newInstance(format, 1);
		try {
			// The format needs a public constructor taking an AttributeSet. Each call builds one
			// new codec for the level.
			found[0] = format.getConstructor(AttributeSet.class).newInstance(new AttributeSet(level, attributes));
		} catch (ReflectiveOperationException e) {
			// A missing constructor and one that throws both end here, with the cause kept.
			throw new IllegalArgumentException(format.getName() + " cannot read the attributes", e);
		}
		return found;
	}
}
