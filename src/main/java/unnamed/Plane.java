package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

/**
 * A list of vertices lying in a plane: an open line or a closed rectangle set from a
 * frame and a size. The plane is the frame's: its origin and its z axis as normal. The
 * {@code world} flags give points in the project's frame (through the object's transform)
 * instead of the object's own.
 */
public class Plane extends Node4 implements Marker4 {

	/** Kinds of vertex list, as {@link #getType()} gives them. */
	public static final int TYPE_LINE = 0, TYPE_RECTANGLE = 2;

	private final List<PointF3> points = new ArrayList<>();
	private ExportProfile frame = new ExportProfile();
	private int type = TYPE_LINE;
	/** The named vertex lists edited on the plane (rings, guides). */
	protected final PolygonEditor editor = new PolygonEditor();

	public Plane() {
	}

	public Plane(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	/** The width the plane's line is drawn with; 0 for the viewer's. */
	private float lineWidth;

	/**
	 * Puts the plane into the group (the document's group without one), drawn in the colour (the
	 * group's without one), its outline shown or not and its line as wide as given; the group's
	 * listeners hear of it when asked.
	 */
	public void addTo(Archive group, Document2 document, java.awt.Color color, boolean lines, float lineWidth,
			boolean notify) {
		Archive target = group != null ? group : document != null ? document.getArchive() : null;
		if (target == null)
			return;
		applyStyle(target, color, lines, getFillStyle(), getEdgeStyle(), false);
		this.lineWidth = Math.max(0, lineWidth);
		target.add(this, notify);
	}

	/** The width the plane's line is drawn with: its own, else the viewer's. */
	public float getLineWidth() {
		return lineWidth > 0 ? lineWidth : ViewerSettings.getInstance().getLineWidth();
	}

	/** Makes the plane the rectangle of the given size centred on the frame's origin, in the frame's x-y plane. */
	public void setFrame(ExportProfile frame, double width, double height) {
		this.frame = new ExportProfile(frame);
		points.clear();
		points.addAll(this.frame.corners(-width / 2, -height / 2, 0, width, height));
		type = TYPE_RECTANGLE;
	}

	/**
	 * Sets the vertices of an open line (points of any 3D tuple type); the frame moves to the first
	 * and, with three points or more, turns to the plane through the first three.
	 */
	public void setPoints(List<?> vertices) {
		points.clear();
		for (Object o : vertices) {
			if (o instanceof Tuple3f)
				points.add(new PointF3((Tuple3f) o));
			else if (o instanceof Tuple3d)
				points.add(new PointF3((Tuple3d) o));
		}
		type = TYPE_LINE;
		if (points.isEmpty())
			return;
		frame = new ExportProfile();
		frame.setOrigin(points.get(0));
		if (points.size() >= 3) {
			Vec3d o = new Vec3d(points.get(0)), a = new Vec3d(points.get(1)), b = new Vec3d(points.get(2)), n = new Vec3d();
			a.sub(o);
			b.sub(o);
			n.cross(a, b);
			if (n.lengthSquared() > 0)
				frame.setDirection(n, true);
		}
	}

	/** The editor of the named vertex lists of the plane, which picks and moves their vertices. */
	public PolygonEditor getPicker() {
		return editor;
	}

	public int getType() {
		return type;
	}

	public boolean isClosed() {
		return type != TYPE_LINE;
	}

	/** A line needs two vertices, a closed polygon three. */
	@Override
	public boolean isValid() {
		return points.size() >= (isClosed() ? 3 : 2);
	}

	public PointD3 getOrigin() {
		return frame.getOrigin();
	}

	public Vec3d getNormal() {
		return frame.getNormal();
	}

	public PointF3 getPoint(int index, boolean world) {
		PointF3 p = new PointF3(points.get(index));
		if (world && getTransform() != null)
			getTransform().transform(p);
		return p;
	}

	public List<PointF3> getPoints(boolean world) {
		List<PointF3> result = new ArrayList<>(points.size());
		for (int i = 0; i < points.size(); i++)
			result.add(getPoint(i, world));
		return result;
	}

	/** The vertices with, for a closed list, the first repeated at the end. */
	public List<PointF3> getFullPoints(boolean world) {
		List<PointF3> result = getPoints(world);
		if (isClosed() && !result.isEmpty())
			result.add(new PointF3(result.get(0)));
		return result;
	}

	public PointD3 getStart() {
		return points.isEmpty() ? getOrigin() : new PointD3(points.get(0));
	}

	public PointD3 getEnd() {
		return points.isEmpty() ? getOrigin() : new PointD3(points.get(points.size() - 1));
	}

	/** The step from the first vertex to the last. */
	public Vec3d getTranslation() {
		Vec3d v = new Vec3d();
		v.sub(getEnd(), getStart());
		return v;
	}
}
