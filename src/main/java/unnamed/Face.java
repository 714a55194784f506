package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import app.math.Point2;
import app.math.PointD3;
import app.math.PointF3;

/**
 * A band swept along a path of points: the path, the half width of the band, and the outline of
 * its cross-section (across, down) when it has one. A path whose last point comes back onto its
 * first is kept closed, without the repeated point. The {@code world} flags give values in the
 * project's frame (through the object's transform) instead of the object's own.
 */
public class Face extends Element4 {

	private static final double CLOSE_TOLERANCE = 1e-9;

	private final List<PointD3> path = new ArrayList<>();
	private final List<Point2> outline = new ArrayList<>();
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
		for (Object o : points) {
			if (o instanceof Tuple3d)
				path.add(new PointD3((Tuple3d) o));
			else if (o instanceof Tuple3f)
				path.add(new PointD3((Tuple3f) o));
		}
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

	public void setOutline(List<Point2> outline) {
		this.outline.clear();
		this.outline.addAll(outline);
	}

	/** Works out the path's length again and, for a cross-section, the half width from its widest point. */
	public void recalc() {
		totalLength = 0;
		for (int i = 1; i < path.size(); i++)
			totalLength += path.get(i - 1).distance(path.get(i));
		if (closed)
			totalLength += path.get(path.size() - 1).distance(path.get(0));
		for (Point2 p : outline)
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

	/** Whether the face can be written out: shown, with a path of two points or more. */
	public boolean isExportable() {
		return isVisible() && path.size() >= 2;
	}

	/** A copy of the band with its half width grown by the margin, for keeping other objects away from it. */
	public Node4 offset(double margin) {
		Face f = new Face(getAppContext(), getOwnSettings());
		List<PointD3> points = new ArrayList<>(path);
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

	/** The width the face's lines are drawn with: the viewer's, which all faces share. */
	public float getLineWidth() {
		return ViewerSettings.getInstance().getLineWidth();
	}
}
