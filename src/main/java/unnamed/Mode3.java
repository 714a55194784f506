package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import app.math.Matrix4Store;
import app.math.PointD3;

/**
 * A cubic cell of a {@link Grid}: its integer place in the grid, its low corner and edge length,
 * the cloud points that fell into it, the cluster it was put in, its neighbours along the axes and
 * the data tasks attach to it. Cells are found by a key made of their integer place.
 */
public class Mode3 {

	/** The build mode of a bundle when none other is given: a unit cell at the origin. */
	public static final Mode3 DEFAULT = create(0, new double[3], 1.0);

	private final int[] indices;
	private final double[] origin;
	private final double size;
	private final List<Point2> points;
	private ConfigStore data;
	private Map<Integer, Mode3> neighbors;
	private int clusterId;

	private Mode3(int capacity, double[] origin, double size) {
		// Copied so later changes to the caller's array do not move the cell.
		this.origin = origin.clone();
		this.size = size;
		// Taken from the centre, not the corner, so a corner that rounds to just below a cell
		// boundary still lands in its own cell.
		this.indices = indicesOf(origin[0] + size / 2, origin[1] + size / 2, origin[2] + size / 2, size);
		// A negative capacity is taken as 0.
		this.points = new ArrayList<>(Math.max(capacity, 0));
	}

	/** A new, empty cell with its low corner at the origin. */
	public static Mode3 create(int capacity, double[] origin, double size) {
		return new Mode3(capacity, origin, size);
	}

	/** The integer place in a grid of cells of the size of the cell holding the point. */
	public static int[] indicesOf(double x, double y, double z, double size) {
		// floor, not a cast, so negative coordinates fall to the cell below: x = -0.5 with size 1
		// gives -1, where (int) would give 0.
		return new int[] { (int) Math.floor(x / size), (int) Math.floor(y / size), (int) Math.floor(z / size) };
	}

	public static int[] indicesOf(float x, float y, float z, double size) {
		return indicesOf((double) x, (double) y, (double) z, size);
	}

	/** The key of the cell at the integer place. */
	public static String indexKey(int i, int j, int k) {
		// For example "1,-2,0". The commas keep places like (1, 12) and (11, 2) from sharing a
		// key.
		return i + "," + j + "," + k;
	}

	/** The key of the cell holding the point. */
	public static String keyOf(double x, double y, double z, double size) {
		int[] i = indicesOf(x, y, z, size);
		return indexKey(i[0], i[1], i[2]);
	}

	/** The low corner of the cell holding the point. */
	public static double[] originOf(double x, double y, double z, double size) {
		int[] i = indicesOf(x, y, z, size);
		// Snaps down to the grid: x = 2.7 with size 0.5 gives index 5 and corner 2.5.
		return new double[] { i[0] * size, i[1] * size, i[2] * size };
	}

	/**
	 * The cells of the grid as one scene object: a box around the points of all cells that hold
	 * any, null when none does.
	 */
	public static Node4 buildNode(Grid grid, Map<String, Mode3> cells) {
		BoundingBox2 box = new BoundingBox2();
		// Null and empty cells are skipped; only the points size the box, not the cell corners.
		for (Mode3 cell : cells.values())
			if (cell != null && cell.isActive())
				for (Point2 p : cell.points)
					box.include(p.getX(), p.getY(), p.getZ());
		return BoundingBox2.isValid(box) && box.hasPoints() ? Bounds2.fromBox(box, grid.getQueryCompat()) : null;
	}

	public String getKey() {
		return indexKey(indices[0], indices[1], indices[2]);
	}

	public int[] getIndices() {
		// A copy, so callers cannot change the cell's place.
		return indices.clone();
	}

	public void add(Point2 point) {
		points.add(point);
	}

	public int size() {
		return points.size();
	}

	public List<Point2> getPoints() {
		return points;
	}

	/** Whether the cell holds points. */
	public boolean isActive() {
		return !points.isEmpty();
	}

	public PointD3 getCenter() {
		return new PointD3(getX(), getY(), getZ());
	}

	public double getX() {
		return origin[0] + size / 2;
	}

	public double getY() {
		return origin[1] + size / 2;
	}

	public double getZ() {
		return origin[2] + size / 2;
	}

	public ConfigStore getData() {
		return data;
	}

	public void setData(ConfigStore data) {
		this.data = data;
	}

	public int getClusterId() {
		return clusterId;
	}

	public void setClusterId(int clusterId) {
		this.clusterId = clusterId;
	}

	/** The adjacent cells by direction (0/1: +x/-x, 2/3: +y/-y, 4/5: +z/-z). */
	public void setNeighbors(Map<Integer, Mode3> neighbors) {
		this.neighbors = neighbors;
	}

	/**
	 * The points of the cell that every enabled tool accepts and no excluding tool does, one in every
	 * step of them (all for a step of 1 or less).
	 */
	public List<Point2> query(List<AbstractTool> tools, List<AbstractTool> excluded, int step, Settings settings) {
		// Starts by accepting every point; each enabled tool narrows the test, and each enabled
		// excluded tool removes the points it matches.
		Predicate<Point2> accept = p -> true;
		if (tools != null)
			for (AbstractTool t : tools)
				if (t.isEnabled() && t.asPredicate() != null)
					accept = accept.and(t.asPredicate());
		if (excluded != null)
			for (AbstractTool t : excluded)
				if (t.isEnabled() && t.asPredicate() != null)
					accept = accept.and(t.asPredicate().negate());
		List<Point2> result = new ArrayList<>();
		// Sampling comes before the filter: with step 3, points 0, 3 and 6 are tested, and a
		// rejected sample is not replaced by its neighbour.
		for (int i = 0; i < points.size(); i += Math.max(step, 1)) {
			if (accept.test(points.get(i)))
				result.add(points.get(i));
		}
		return result;
	}

	/**
	 * Adds the cell's box to the mesh: its eight corners (through the matrix, if any) at the end of
	 * the vertex list and its six faces as quads over them, of the named material.
	 */
	public void appendTo(Mesh mesh, List<PointD3> vertices, String material, boolean flip, Matrix4Store matrix, Grid grid) {
		// The new corners are numbered from the current list size, so the cell can be added to a
		// shared vertex list.
		int base = vertices.size();
		for (int corner = 0; corner < 8; corner++) {
			// Bits 0, 1 and 2 of the corner number pick the high side in x, y and z: corner 5 is
			// (x + size, y, z + size).
			PointD3 p = new PointD3(origin[0] + ((corner & 1) != 0 ? size : 0), origin[1] + ((corner & 2) != 0 ? size : 0),
					origin[2] + ((corner & 4) != 0 ? size : 0));
			if (matrix != null)
				matrix.transform(p);
			vertices.add(p);
		}
		// The quads are, in order, the low-z, high-z, low-y, high-y, low-x and high-x faces.
		int[][] faces = { { 0, 2, 3, 1 }, { 4, 5, 7, 6 }, { 0, 1, 5, 4 }, { 2, 6, 7, 3 }, { 0, 4, 6, 2 }, { 1, 3, 7, 5 } };
		for (int[] face : faces) {
			FaceIndices f = new FaceIndices();
			f.vertexIndices = new ArrayList<>(4);
			for (int i = 0; i < 4; i++)
				f.vertexIndices.add(base + face[flip ? 3 - i : i]);
			f.material = material;
			mesh.addItem(f);
		}
	}

	@Override
	public String toString() {
		return getKey() + "(" + size() + ")";
	}
}
