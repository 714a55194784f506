package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import app.math.PointD2;
import app.math.PointD3;
import app.math.PointF3;

/**
 * A band swept along a path of points: the path, the half width of the band, and the outline of
 * its cross-section (across, down) when it has one. A path whose last point comes back onto its
 * first is kept closed, without the repeated point. The {@code world} flags give values in the
 * project's frame (through the object's transform) instead of the object's own.
 */
public class Face extends Element4 {

	/**
	 * In path units; used both for spotting a closed path and for the reach of a cut.
	 */
	private static final double CLOSE_TOLERANCE = 1e-9;

	private final List<PointD3> path = new ArrayList<>();
	private final List<PointD2> outline = new ArrayList<>();
	private double halfWidth;
	private double totalLength;
	private boolean closed;

	public Face() {
	}

	public Face(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	/** Sets the path (points of any 3D tuple type) and the half width of the band. */
	public void setPath(List<?> points, double halfWidth) {
		path.clear();
		// Points are copied. Anything that is neither a Tuple3d nor a Tuple3f is skipped without
		// notice.
		for (Object o : points) {
			if (o instanceof Tuple3d)
				path.add(new PointD3((Tuple3d) o));
			else if (o instanceof Tuple3f)
				path.add(new PointD3((Tuple3f) o));
		}
		// This needs three points or more, so a two-point path with equal ends stays open. For
		// example, a square given as five points, the last equal to the first, keeps four points
		// and becomes closed.
		closed = path.size() > 2 && path.get(0).distance(path.get(path.size() - 1)) <= CLOSE_TOLERANCE;
		if (closed)
			path.remove(path.size() - 1);
		this.halfWidth = halfWidth;
		recalc();
	}

	/** Sets the path and the full width of the band. */
	public void build(List<?> points, double width) {
		setPath(points, width / 2.0);
	}

	public void setOutline(List<PointD2> outline) {
		this.outline.clear();
		this.outline.addAll(outline);
	}

	/** Works out the path's length again and, for a cross-section, the half width from its widest point. */
	public void recalc() {
		totalLength = 0;
		for (int i = 1; i < path.size(); i++)
			totalLength += path.get(i - 1).distance(path.get(i));
		// A closed path also counts the segment from its last point back to its first.
		if (closed)
			totalLength += path.get(path.size() - 1).distance(path.get(0));
		// An outline replaces the given half width with its widest |x|. For example, x from -0.4
		// to 0.3 gives 0.4.
		if (!outline.isEmpty())
			halfWidth = 0;
		for (PointD2 p : outline)
			halfWidth = Math.max(halfWidth, Math.abs(p.x));
	}

	public List<PointD3> getVertexList(boolean world) {
		List<PointD3> result = new ArrayList<>(path.size());
		for (int i = 0; i < path.size(); i++)
			result.add(new PointD3(getPoint(i, world)));
		return result;
	}

	public PointF3 getPoint(int index, boolean world) {
		PointD3 p = new PointD3(path.get(index));
		// When world is asked but there is no transform, the object's own coordinates are
		// returned.
		if (world && getTransform() != null)
			getTransform().transform(p);
		return new PointF3(p);
	}

	/** The full width of the band. */
	public float getThickness(boolean world) {
		return (float) (2.0 * getHalfWidth(world));
	}

	public int getPointCount() {
		return path.size();
	}

	public int getSegmentCount() {
		// A closed path has as many segments as points, counting the closing one. An open path has
		// one fewer, and zero when empty.
		return closed ? path.size() : Math.max(0, path.size() - 1);
	}

	public double getTotalLength() {
		return totalLength;
	}

	public boolean isClosed() {
		return closed;
	}

	public double getHalfWidth(boolean world) {
		return halfWidth;
	}

	/** The full width of the band. */
	public double measure(boolean world) {
		return 2.0 * getHalfWidth(world);
	}

	/** Sets the full width of the band. */
	public void setSize(double width) {
		// No recalc here, so a later recalc with an outline replaces this width.
		halfWidth = width / 2.0;
	}

	/** Takes the points as the new path, keeping the band's width. */
	public void assignPoints(List<?> points) {
		setPath(points, halfWidth);
	}

	public void rebuild() {
		initialize();
	}

	/**
	 * Thins the path: drops the points closer than the spacing to the point kept before them. With
	 * keepEnds the last point stays (the one kept before it goes instead).
	 */
	public void relax(double spacing, boolean keepEnds) {
		// Paths of fewer than three points are left unchanged. The closed flag is never changed
		// here.
		if (path.size() < 3)
			return;
		List<PointD3> kept = new ArrayList<>();
		kept.add(path.get(0));
		for (int i = 1; i < path.size(); i++)
			if (path.get(i).distance(kept.get(kept.size() - 1)) >= spacing)
				kept.add(path.get(i));
		PointD3 last = path.get(path.size() - 1);
		// The check compares references to the path's own last point. The first point always
		// stays, even when kept holds only it.
		if (keepEnds && kept.get(kept.size() - 1) != last) {
			if (kept.size() > 1)
				kept.remove(kept.size() - 1);
			kept.add(last);
		}
		path.clear();
		path.addAll(kept);
		recalc();
	}

	/** A copy of the band with the given full width, as the region other objects are kept out of. */
	public Node4 createMarker(double width) {
		// For example, with half width 0.5 and width 2, the margin is 0.5 and the copy's half
		// width is 1.
		return offset(width / 2.0 - halfWidth);
	}

	/** Takes the look of the layer: its colour, the style text, and whether the band is shown and can be selected. */
	public void configure(Archive layer, String styleText, boolean visible, boolean selectable, boolean propagate,
			boolean notify) {
		// propagate and notify apply only to the colour; the attach call always passes false for
		// both.
		attach(null, styleText, visible, selectable, false, false);
		setColor(layer != null ? layer.getColor() : null, notify, propagate);
	}

	/** Whether the face can be written out: shown, with a path of two points or more. */
	public boolean isExportable() {
		return isVisible() && path.size() >= 2;
	}

	/** A copy of the band with its half width grown by the margin, for keeping other objects away from it. */
	public Node4 offset(double margin) {
		Face f = new Face(getAppContext(), getOwnSettings());
		List<PointD3> points = new ArrayList<>(path);
		// The first point is appended again so that setPath marks the copy closed too. The outline
		// is not copied.
		if (closed)
			points.add(path.get(0));
		f.setPath(points, halfWidth + margin);
		return f;
	}

	public void initialize() {
		recalc();
		refreshGeometry();
	}

	public void notifyChange(ChangeKind kind, boolean notify) {
		setModified(new Date());
		fireChangeWithData(kind, notify, this);
	}

	/** The vertices of the face, in world coordinates or in its own. */
	public java.util.List<app.math.PointF3> getPoints(boolean world) {
		java.util.List<app.math.PointF3> points = new java.util.ArrayList<>();
		for (int i = 0, n = getCapacity(); i < n; i++)
			points.add(getItemFor(i, world));
		return points;
	}

	/**
	 * Joins an end of the path (0: first point, 1: last) to a cut across it given by the cut's two ends: the end of the
	 * cut nearer the path's end replaces that end (trim) or is added beyond it. False, and nothing changes, when the
	 * cut passes farther than the band's half width from the path's end.
	 */
	public boolean applyCut(int end, PointD3 cutStart, PointD3 cutEnd, boolean trim) {
		if (path.isEmpty() || cutStart == null || cutEnd == null)
			return false;
		// Any end other than 0 means the last point.
		int index = end == 0 ? 0 : path.size() - 1;
		PointD3 p = path.get(index);
		double dx = cutEnd.x - cutStart.x, dy = cutEnd.y - cutStart.y, dz = cutEnd.z - cutStart.z;
		double len2 = dx * dx + dy * dy + dz * dz;
		// t is the projection of the end onto the cut, clamped to the cut's ends. A zero-length
		// cut uses cutStart.
		double t = len2 > 0 ? ((p.x - cutStart.x) * dx + (p.y - cutStart.y) * dy + (p.z - cutStart.z) * dz) / len2 : 0;
		t = Math.max(0, Math.min(1, t));
		PointD3 nearest = new PointD3(cutStart.x + t * dx, cutStart.y + t * dy, cutStart.z + t * dz);
		// For example, with half width 0.5, a cut passing 0.6 from the end is refused.
		if (nearest.distance(p) > halfWidth + CLOSE_TOLERANCE)
			return false;
		// When both ends of the cut are equally near, cutStart is chosen.
		PointD3 joint = new PointD3(p.distance(cutStart) <= p.distance(cutEnd) ? cutStart : cutEnd);
		if (trim)
			path.set(index, joint);
		else if (joint.distance(p) > CLOSE_TOLERANCE)
			path.add(end == 0 ? 0 : path.size(), joint);
		recalc();
		return true;
	}

	/**
	 * Fits a tube along the path (first to last point, the band's half width as radius) to the cloud points inside
	 * the band and the tools; null when the path is too short or the fit fails.
	 */
	public SolverBase solve(List<AbstractIndex> indexes, List<AbstractTool> tools, boolean collide, int maxDepth,
			Map<OctreeNode2, OctreeNode2> transposition, int depth) {
		if (path.size() < 2)
			return null;
		LeastSquaresFit fit = new LeastSquaresFit();
		// Only the first and last points seed the tube; the points between them do not.
		fit.setParameters(LeastSquaresFit.initialParameters(path.get(0), path.get(path.size() - 1), halfWidth));
		List<AbstractTool> inside = new ArrayList<>();
		inside.add(new Filter3(this));
		fit.build(indexes, inside, tools, collide, maxDepth, getOwnSettings(), transposition, depth);
		return fit.getSolution() != null ? fit : null;
	}

	/** The width the face's lines are drawn with: the viewer's, which all faces share. */
	public float getLineWidth() {
		return ViewerSettings.getInstance().getLineWidth();
	}

	/** The inverse of the face's matrix: takes points of the project's frame into the face's own. */
	public app.math.Matrix4 getInverseMatrix() {
		return ArrayUtils.invert(getLocalMatrix());
	}

	/**
	 * Moves the path's vertex to the point, given in the project's frame and taken into the face's own by the
	 * inverse matrix (a point already in the face's own frame comes with none).
	 */
	public void moveVertex(int index, PointD3 point, app.math.Matrix4 inverse) {
		PointD3 p = new PointD3(point);
		if (inverse != null)
			new app.math.Matrix4Store(inverse).transform(p);
		// The closed flag stays as it was, even when the move brings the ends together.
		path.set(index, p);
		recalc();
	}

	/** Inserts a vertex before the index (at the end for the point count): a copy of its neighbour, to be moved. */
	public void insertVertex(int index) {
		// Needs a non-empty path. An index equal to the point count copies the last point.
		path.add(index, new PointD3(path.get(Math.min(index, path.size() - 1))));
		recalc();
	}
}
