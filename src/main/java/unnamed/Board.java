package unnamed;

import app.image.ImageSource;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Font3D;
import org.jogamp.java3d.FontExtrusion;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Text3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Color3f;

/**
 * A flat board placed in the scene (a calibration grid, a tag, a target): a polygon of vertices
 * lying on a plane, the frame it was measured in, its size (width, height, thickness), the names
 * it goes by, its properties and the configuration of its type. Subclasses say how the board is
 * drawn, measured and fitted; the base keeps the points, the selection state and the storage.
 */
public abstract class Board extends Item {

	/** The frame the board was measured in; its x/y axes span the board's plane. */
	protected ExportProfile frame;
	/** The plane fitted through the vertices: origin at the board's centre. */
	protected ExportProfile plane;
	/** The plane the board was defined on, and the plane it was last snapped to. */
	protected ExportProfile defaultPlane, cachedPlane;
	protected List<PointF3> vertices = new ArrayList<>();
	protected double width, height, thickness;
	protected boolean closed;
	/** The board's own properties (read from its file). */
	protected Properties props = new Properties();
	/** The settings of the board's type. */
	protected Map<String, Object> config;
	/** How far from a vertex a pick still hits it. */
	protected float pickRadius;

	/**
	 * Only the last camera given is kept; a null camera leaves the previous one.
	 */
	private ViewCamera cameraInfo;
	private BoundingBox2 bounds = new BoundingBox2();
	private final Color style = Color.yellow;
	/**
	 * -1 means no vertex is under the mouse.
	 */
	private int activeIndex = -1;

	public Board() {
	}

	public Board(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	// ---- what each kind of board does for itself ----

	public abstract DataRecord measure();

	public abstract int getStatus();

	public abstract void snapToPlane(ExportProfile workPlane, double u, double v);

	public abstract boolean snapToReference();

	public abstract List<PointF3> getCornerPoints();

	public abstract boolean canEdit(Layer layer, Picture picture);

	public abstract boolean drag(Layer layer, Picture picture, ItemSelection selection, int x, int y, PointD3 viewPoint,
			boolean constrained, Item2 input);

	public abstract void build3D(BranchGroup parent, Picture picture, ValueListener listener);

	public abstract void paint(Picture picture, Graphics2D g);

	public abstract void paint(Picture picture, Graphics2D g, int width, int height);

	public abstract int checkProperties();

	public abstract int findVertex(int x, int y, Picture picture, PointD3 viewPoint, double tolerance2);

	public abstract int findEdge(int x, int y, Picture picture, PointD3 viewPoint, double tolerance2);

	public abstract void applyTransform(ConfigStore state, Matrix4Store transform);

	public abstract boolean alignToImage();

	public abstract String getSizeCode();

	public abstract List<Pair<String, String>> getReportRows(String unitName);

	public abstract BoundingBox2 getBounds();

	// ---- configuration ----

	/** Takes the settings of the board's type from its properties; each one taken is noted in the log when given. */
	public void applyConfig(StringListStore log) {
		// Made on first use and keeps insertion order; property values replace config entries of
		// the same key.
		if (config == null)
			config = new LinkedHashMap<>();
		for (String key : props.stringPropertyNames()) {
			config.put(key, props.getProperty(key));
			if (log != null)
				log.addEntry(StringListStore.debugKey, key + "=" + props.getProperty(key));
		}
	}

	/** Re-reads what the board's specification says; subclasses add their own reading. */
	public void updateSpecPoints() {
		// Forgetting the snapped plane makes getSpecState 0 until the board is snapped again.
		cachedPlane = null;
	}

	public boolean hasSpec() {
		return getSpecState() >= 0;
	}

	public boolean hasSpecSize() {
		return hasSpec() && width > 0 && height > 0;
	}

	/** -1 when the board has no specification, 1 when it lies on its specified plane, else 0. */
	public int getSpecState() {
		if (defaultPlane == null)
			return -1;
		// Compares identity, not equality: only the very plane object the board was defined on
		// counts as lying on it.
		return cachedPlane == defaultPlane ? 1 : 0;
	}

	/** The plane the board is to lie on: the one it was snapped to, else the one it was defined on. */
	public ExportProfile getReferencePlane() {
		return cachedPlane != null ? cachedPlane : defaultPlane;
	}

	// ---- points and planes ----

	public List<PointF3> getVertices() {
		return vertices;
	}

	public PointF3 getPoint(int index) {
		return vertices.get(index);
	}

	public int getPointCount() {
		return vertices == null ? 0 : vertices.size();
	}

	/** The points as the views take them: {@link #toDisplayPoints}. */
	public List<PointD3> toView(List<PointF3> points) {
		return toDisplayPoints(points);
	}

	public PointD3 getViewPoint(int index) {
		return new PointD3(getPoint(index));
	}

	/** The coordinates the board's points are shown in: its project's settings. */
	public Settings getCoordinates() {
		// A fresh Settings stands in when the board has none, so callers never get null.
		return getSettings() != null ? getSettings() : new Settings();
	}

	/** 0: the board's frame, 1: the plane through its vertices. */
	public ExportProfile getPlane(int which) {
		return which == 0 ? frame : plane;
	}

	public ExportProfile getBasePlane() {
		return frame;
	}

	public boolean hasFrame() {
		return frame != null;
	}

	public ExportProfile getFrame() {
		return frame;
	}

	@Override
	public Vec3d getNormal() {
		return plane != null ? plane.normal() : super.getNormal();
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	/** How far the board's copies stand off its surface: its thickness. */
	public double getOffset() {
		return thickness;
	}

	/**
	 * Measures the board again from its first three vertices: the frame has its origin at the first, its x axis
	 * along the first edge and its y axis toward the third vertex; the width and height are the first two edges.
	 */
	public void rebuild() {
		// With fewer than three vertices the frame and size stay as they were.
		if (vertices == null || vertices.size() < 3)
			return;
		PointF3 a = vertices.get(0), b = vertices.get(1), c = vertices.get(2);
		// v runs from the second vertex to the third, so height is |c - b|: a=(0,0,0), b=(2,0,0),
		// c=(2,1,0) give width 2 and height 1.
		Vec3d u = new Vec3d(b.x - a.x, b.y - a.y, b.z - a.z), v = new Vec3d(c.x - b.x, c.y - b.y, c.z - b.z);
		double lengthU = Math.sqrt(u.x * u.x + u.y * u.y + u.z * u.z), lengthV = Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
		// Coincident vertices give no axis, so the old frame and size are kept.
		if (lengthU < 1e-9 || lengthV < 1e-9)
			return;
		frame = new ExportProfile();
		frame.setOrigin(a);
		frame.setAxes(u, v, true, true);
		width = lengthU;
		height = lengthV;
	}

	/** Takes the box around the vertices again (it lets {@link #intersects} turn far boxes away quickly). */
	public void updateBounds() {
		// Call after the vertices move; intersects rejects by this box first and would otherwise
		// use a stale one.
		bounds = BoundingBox2.of(vertices);
	}

	@Override
	public double distanceTo(double x, double y, double z) {
		// Distance to the nearest vertex, not to edges or faces; infinite without vertices.
		double best = Double.POSITIVE_INFINITY;
		if (vertices != null)
			for (PointF3 p : vertices)
				best = Math.min(best, Math.sqrt((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y) + (p.z - z) * (p.z - z)));
		return best;
	}

	public boolean intersects(BoundingBox2 box) {
		if (box == null || vertices == null)
			return false;
		PointD3 min = box.getMin(), max = box.getMax();
		// A box without points skips the quick rejection.
		if (bounds.hasPoints() && (bounds.getMin().x > max.x || bounds.getMax().x < min.x || bounds.getMin().y > max.y
				|| bounds.getMax().y < min.y || bounds.getMin().z > max.z || bounds.getMax().z < min.z))
			return false;
		// True only when a vertex lies inside; a board crossing the box with no vertex inside
		// gives false.
		for (PointF3 p : vertices)
			if (p.x >= min.x && p.x <= max.x && p.y >= min.y && p.y <= max.y && p.z >= min.z && p.z <= max.z)
				return true;
		return false;
	}

	/** Moves the board by the drag from start to end along the plane; keepRatio keeps its proportions. */
	public boolean dragTo(Layer layer, ExportProfile workPlane, PointD3 start, PointD3 end, boolean keepRatio) {
		if (workPlane == null || start == null || end == null || vertices == null || isLocked())
			return false;
		PointD3 a = workPlane.toLocal(start), b = workPlane.toLocal(end);
		// Only the in-plane part of the drag counts: from local (0,0) to (1,2) moves 1 along the
		// plane's x axis and 2 along its y axis.
		Vec3d move = workPlane.toWorldVector(b.x - a.x, b.y - a.y, 0.0);
		// A selected vertex moves alone; with keepRatio or no selection every vertex moves.
		if (getSelectedIndex() >= 0 && getSelectedIndex() < vertices.size() && !keepRatio) {
			PointF3 p = vertices.get(getSelectedIndex());
			p.set((float) (p.x + move.x), (float) (p.y + move.y), (float) (p.z + move.z));
		} else {
			for (PointF3 p : vertices)
				p.set((float) (p.x + move.x), (float) (p.y + move.y), (float) (p.z + move.z));
		}
		// False when the drag had no in-plane part.
		return move.x != 0 || move.y != 0 || move.z != 0;
	}

	// ---- state ----

	public int getActiveIndex() {
		return activeIndex;
	}

	/** The vertex under the mouse, -1 for none. */
	public void setActiveIndex(int index) {
		activeIndex = index;
	}

	public String getComment() {
		return getNotes();
	}

	// ---- look ----

	public Color getStyle() {
		return style;
	}

	public Color getColor(HandleStyle handle) {
		return Picture.colorFor(handle, "", style, null, null);
	}

	/** 0: solid, 1: wire frame; a selected board is drawn as wire frame when asked. */
	public int getRenderMode(boolean forSelection) {
		// Gives 1 only while selected and when asked for the selection.
		return forSelection && isSelected() ? 1 : 0;
	}

	public String getSurfaceStyle() {
		return closed ? "solid" : "outline";
	}

	/** The file of the board's image to lay on it in the given view; empty without one. */
	public String resolveTexture(int viewId) {
		ImageSource image = getImage(0);
		return image == null || image.getPath() == null ? "" : image.getPath().toString();
	}

	public boolean hasImage() {
		return !images.isEmpty();
	}

	/** Attaches an image of the board and the camera it was taken with (aimed at the board). */
	public void addImage(ImageSource image, ViewCamera camera) {
		images.add(image);
		if (camera != null)
			cameraInfo = camera;
	}

	/** The camera the board's first image was taken with; its extent is the width the image covers. */
	public ViewCamera getCameraInfo() {
		return cameraInfo;
	}

	/** Paints the board's name at its centre as the picture shows it. */
	public void paintLabels(Picture picture, Graphics2D g) {
		if (plane == null || picture == null || g == null || getName() == null)
			return;
		app.math.PointD2 at = picture.toScreen(plane.getOrigin());
		// A point the picture cannot place is skipped.
		if (Double.isNaN(at.x))
			return;
		g.setColor(style);
		g.drawString(getName(), (float) at.x, (float) at.y);
	}

	/** Adds the board's name at its centre to the scene, a fifth of the board's smaller side high. */
	public void addLabels(BranchGroup parent, Picture picture) {
		if (plane == null || getName() == null || getName().isEmpty())
			return;
		// The font is one unit high; the transform below gives the label its size.
		Text3D text = new Text3D(new Font3D(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 1), new FontExtrusion()),
				getName());
		Shape3D label = new Shape3D(text, appearance(style, false));
		// The label stays out of picking, so it never catches a pick meant for the board.
		label.setPickable(false);
		Transform3D place = new Transform3D();
		// A fifth of the smaller side, at least 0.01: a 2 x 0.5 board gives 0.1.
		place.setScale(Math.max(0.01, 0.2 * Math.min(width, height)));
		place.setTranslation(new Vector3d(plane.getOrigin().x, plane.getOrigin().y, plane.getOrigin().z));
		TransformGroup group = new TransformGroup(place);
		group.addChild(label);
		BranchGroup branch = new BranchGroup();
		branch.addChild(group);
		parent.addChild(branch);
	}

	/** The frame's axes; while selected or highlighted drawn in the colour. */
	public void addAxes(BranchGroup group, Picture doc, ExportProfile frame, double length, int width, String style,
			Color color, boolean selected, boolean highlighted, String name) {
		if (!selected && !highlighted) {
			// Neither selected nor highlighted: drawn through the plain overload, without the
			// colour.
			addAxes(group, doc, frame, length, width, style, false, false, false, name);
			return;
		}
		if (frame == null || length <= 0)
			return;
		PointD3 o = frame.getOrigin();
		for (Vec3d axis : new Vec3d[] { frame.getAxisX(), frame.getAxisY(), frame.getAxisZ() })
			LineRenderer.drawLine(group, o.x, o.y, o.z, o.x + length * axis.x, o.y + length * axis.y,
					o.z + length * axis.z, color, style, false, width, true, doc, selected, false, name);
	}

	/** Paints the guide from a point to its projection (both world points) in the colour, dashed. */
	public void paintProjection(PointF3 point, PointF3 projected, ExportProfile frame, Picture picture, Graphics2D g,
			Color color) {
		if (point == null || projected == null || picture == null)
			return;
		app.math.PointD2 a = picture.toScreen(new PointD3(point)), b = picture.toScreen(new PointD3(projected));
		// Dashes 4 on, 4 off; nothing is drawn when either end cannot be placed on screen.
		if (!Double.isNaN(a.x) && !Double.isNaN(b.x))
			Painter.drawLine(g, a, b, color, new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4f,
					new float[] { 4f, 4f }, 0f), null);
	}

	/**
	 * Adds the board to the scene as the box of the size (width x height on the plane, thickness along its
	 * normal): faces when asked, else (or in wire-frame mode) its outline; white while selected. False when the
	 * board has no plane yet.
	 */
	protected static boolean buildGeometry(BranchGroup group, ExportProfile frame, ExportProfile plane, double width,
			double height, double thickness, double outerWidth, double outerHeight, double outerThickness,
			Picture picture, boolean faces, boolean vertices, boolean normals, boolean uv, String surfaceStyle,
			String texture, boolean pickable, boolean selected, boolean highlighted, int renderMode, Color color,
			int selectedIndex, String type, int sides) {
		if (plane == null || group == null)
			return false;
		Color shown = selected ? Color.white : highlighted ? color.brighter() : color;
		// The corners are centred on the plane's origin.
		List<PointF3> corners = plane.corners(-0.5 * width, -0.5 * height, 0.0, width, height);
		if (faces) {
			// Without thickness only mesh 0 is built, a single flat face.
			List<Integer> wanted = thickness > 0 ? null : java.util.Collections.singletonList(0);
			Shape3D box = ShapeFactory.createShape(ShapeFactory.createMeshes(corners, null, (float) thickness, wanted),
					appearance(shown, renderMode == 1));
			box.setPickable(pickable);
			group.addChild(box);
		}
		// An outline is added when there are no faces, in wire-frame mode, or when vertices are
		// asked for.
		if (!faces || renderMode == 1 || vertices)
			LineRenderer.draw(group, corners, shown, surfaceStyle, true, pickable, 1f, false, picture, selected, false,
					type);
		return true;
	}

	/** A plain appearance in the colour, seen from both sides; lines only for wire frame. */
	private static Appearance appearance(Color color, boolean wire) {
		Appearance appearance = new Appearance();
		// Colour channels go from 0-255 to 0-1 for Color3f.
		appearance.setColoringAttributes(new ColoringAttributes(new Color3f(color.getRed() / 255f,
				color.getGreen() / 255f, color.getBlue() / 255f), ColoringAttributes.SHADE_FLAT));
		appearance.setPolygonAttributes(new PolygonAttributes(
				wire ? PolygonAttributes.POLYGON_LINE : PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0f));
		return appearance;
	}

	/**
	 * Turns the points about the origin so that the normal "from" becomes "to", then keeps the specified
	 * distances: the second point lies a from the first, the third b from the second.
	 */
	protected static void remap(Vec3d from, PointD3 origin, Vec3d to, List<PointF3> points, double a, double b) {
		Vec3d f = new Vec3d(from), t = new Vec3d(to);
		f.normalize();
		t.normalize();
		// k = f x t is the turning axis; its length is the sine of the angle and f . t its cosine.
		Vec3d k = new Vec3d(f.y * t.z - f.z * t.y, f.z * t.x - f.x * t.z, f.x * t.y - f.y * t.x);
		double sin = Math.sqrt(k.x * k.x + k.y * k.y + k.z * k.z), cos = f.x * t.x + f.y * t.y + f.z * t.z;
		// Parallel normals need no turn; opposite ones also give a sine of 0 and are left
		// unturned.
		if (sin > 1e-12) {
			k.scale(1.0 / sin);
			for (PointF3 p : points) {
				double x = p.x - origin.x, y = p.y - origin.y, z = p.z - origin.z;
				double dot = k.x * x + k.y * y + k.z * z;
				double cx = k.y * z - k.z * y, cy = k.z * x - k.x * z, cz = k.x * y - k.y * x;
				// Rodrigues: v cos + (k x v) sin + k (k.v)(1 - cos)
				p.set((float) (origin.x + x * cos + cx * sin + k.x * dot * (1 - cos)),
						(float) (origin.y + y * cos + cy * sin + k.y * dot * (1 - cos)),
						(float) (origin.z + z * cos + cz * sin + k.z * dot * (1 - cos)));
			}
		}
		// The second point is moved first and the third is then placed from the moved second, so
		// the order matters.
		if (points.size() > 2 && a > 0 && b > 0) {
			keepDistance(points.get(0), points.get(1), a);
			keepDistance(points.get(1), points.get(2), b);
		}
	}

	private static void keepDistance(PointF3 from, PointF3 to, double distance) {
		double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
		double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// Coincident points have no direction and are left in place.
		if (d > 1e-12)
			to.set((float) (from.x + dx * distance / d), (float) (from.y + dy * distance / d),
					(float) (from.z + dz * distance / d));
	}

	/**
	 * Fits the board to its printed pattern in the image: the image shows the old plane from above, centred on
	 * its origin, at the given world size per pixel; the dark pixels (below the threshold) are the pattern.
	 * Their centre and main axis give the new plane, set into wp, and the vertices become its corners. The
	 * pattern's half size must come near the expected one (inner, else outer) and stay inside the outer one;
	 * false otherwise.
	 */
	protected static boolean fitToImage(BufferedImage image, double pixelSize, ExportProfile oldPlane, double threshold,
			ExportProfile wp, List<PointF3> vertices, double width, double height, app.math.PointD2 outer,
			app.math.PointD2 inner) {
		int w = image.getWidth(), h = image.getHeight();
		int n = 0;
		double su = 0, sv = 0, suu = 0, svv = 0, suv = 0;
		// Sized for every pixel, since all of them may be dark.
		double[] us = new double[w * h], vs = new double[w * h];
		for (int row = 0; row < h; row++)
			for (int col = 0; col < w; col++) {
				int rgb = image.getRGB(col, row);
				// Weighted luminance 0.299 R + 0.587 G + 0.114 B; pure red gives 76.2.
				double luminance = 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
				if (luminance >= threshold)
					continue;
				// Pixel centres about the image centre, with v pointing up: w = 100, pixelSize
				// 0.01 and col 0 give u = -0.495.
				double u = (col + 0.5 - 0.5 * w) * pixelSize, v = (0.5 * h - row - 0.5) * pixelSize;
				us[n] = u;
				vs[n] = v;
				n++;
				su += u;
				sv += v;
				suu += u * u;
				svv += v * v;
				suv += u * v;
			}
		// Fewer than three dark pixels give no axis.
		if (n < 3)
			return false;
		double cu = su / n, cv = sv / n;
		// Second central moments; their principal axis gives the angle.
		double muu = suu / n - cu * cu, mvv = svv / n - cv * cv, muv = suv / n - cu * cv;
		double angle = 0.5 * Math.atan2(2 * muv, muu - mvv);
		// the pattern is square-symmetric: keep the turn within a quarter
		angle -= Math.round(angle / (0.5 * Math.PI)) * 0.5 * Math.PI;
		// After the fold the angle lies within ±π/4: 1.0 rad becomes about -0.571.
		double cos = Math.cos(angle), sin = Math.sin(angle), extentU = 0, extentV = 0;
		for (int i = 0; i < n; i++) {
			double u = us[i] - cu, v = vs[i] - cv;
			// Largest half extents along the turned axes.
			extentU = Math.max(extentU, Math.abs(u * cos + v * sin));
			extentV = Math.max(extentV, Math.abs(-u * sin + v * cos));
		}
		app.math.PointD2 expected = inner != null ? inner : outer;
		// The half extents must reach 70% of the expected size and stay within 110% of the outer
		// one.
		if (extentU > 1.1 * outer.x || extentV > 1.1 * outer.y || extentU < 0.7 * expected.x
				|| extentV < 0.7 * expected.y)
			return false;
		Vec3d x = oldPlane.getXAxis(), y = oldPlane.getYAxis();
		// The new origin is the dark pixels' centre, taken from the old plane's coordinates.
		wp.setOrigin(oldPlane.toWorld(cu, cv, 0.0));
		wp.setAxes(new Vec3d(cos * x.x + sin * y.x, cos * x.y + sin * y.y, cos * x.z + sin * y.z),
				new Vec3d(-sin * x.x + cos * y.x, -sin * x.y + cos * y.y, -sin * x.z + cos * y.z), true, true);
		List<PointF3> corners = wp.corners(-0.5 * width, -0.5 * height, 0.0, width, height);
		// Only as many vertices as both lists hold are moved.
		for (int i = 0; i < vertices.size() && i < corners.size(); i++)
			vertices.get(i).set(corners.get(i));
		return true;
	}

	/**
	 * Adds the board's normal at its centre to the overlay, to both sides for a two-sided board; nothing for a
	 * board of more points than the overlay shows.
	 */
	public void buildOverlay(BranchGroup parent, Picture picture, int sides, int maxPoints) {
		if (plane == null || getPointCount() > maxPoints)
			return;
		PointD3 o = plane.getOrigin();
		Vec3d n = plane.normal();
		double length = 0.3 * Math.min(width, height);
		// sides is clamped to 1 or 2; the second normal points the other way.
		for (int side = 0; side < Math.max(1, Math.min(2, sides)); side++) {
			double l = side == 0 ? length : -length;
			LineRenderer.drawLine(parent, o.x, o.y, o.z, o.x + l * n.x, o.y + l * n.y, o.z + l * n.z, style,
					getSurfaceStyle(), false, 1f, true, picture, isSelected(), false, getName());
		}
	}

	// ---- values and properties ----

	@Override
	public String getAttribute(String key) {
		Object value = super.getAttribute(key);
		return value == null ? null : value.toString();
	}

	public Object getValue(String key) {
		Object value = super.getAttribute(key);
		// An attribute wins over a property of the same key.
		return value != null ? value : props.get(key);
	}

	/** The value of the attribute with its unit, as shown in reports; empty when unset. */
	public String formatValue(String key) {
		Object value = getValue(key);
		if (value == null)
			return "";
		String unit = getUnit(key);
		return unit == null || unit.isEmpty() ? value.toString() : value + " " + unit;
	}

	/** 1 when the property is set, 0 when it is empty, -1 when missing. */
	public int checkProperty(String key) {
		Object value = getValue(key);
		// Whitespace alone counts as empty.
		return value == null ? -1 : value.toString().trim().isEmpty() ? 0 : 1;
	}

	public String getDisplayType() {
		return getType();
	}

	public String getSubtype() {
		return getType();
	}

	public Stream<Key> properties() {
		return getPropertyStream();
	}

	public Map<Key, String> getPropertyNames() {
		return getPropertyKeys();
	}

	public boolean setProperty(Key key, Object value, boolean isFinal) {
		return setPropertyValue(key, value, isFinal);
	}

	/** The settings the board's overlay is drawn with, on top of the given ones; the options under {@link OverlayOptions#KEY}. */
	public DataRecord getSettings(String json, DataRecord relative) {
		// relative is copied into a new record and left unchanged.
		DataRecord result = new DataRecord();
		if (relative != null)
			result.putAll(relative);
		// Makes sure there are overlay options under KEY, replacing a value of another type.
		if (!(result.get(OverlayOptions.KEY) instanceof OverlayOptions))
			result.put(OverlayOptions.KEY, new OverlayOptions());
		return result;
	}

	/** Adds the size of the board (and of its plane) to the measurements. */
	protected void addMeasurements(DataRecord result, int index, String type, ExportProfile frame, double width,
			double height, ExportProfile plane, Project2 coordinates) {
		// The area goes under index -1 (2 x 0.5 gives 1.0) and the plane origin under -2.
		result.put(LookupKey.create(type, index, -1, false, false, false, false, false), width * height);
		if (plane != null)
			result.put(LookupKey.create(type, index, -2, false, false, false, false, false),
					coordinates.toPoint(plane.getOrigin(), true));
	}

	// ---- storage ----

	public DataRecord saveState() {
		DataRecord state = new DataRecord();
		state.put("name", getName());
		state.put("size", new double[] { width, height, thickness });
		state.put("closed", closed);
		return state;
	}

	public List<String> saveLines() {
		List<String> out = new ArrayList<>();
		// The line format loadLines reads back: key=values, separated by single spaces.
		out.add("size=" + width + " " + height + " " + thickness);
		out.add("closed=" + closed);
		for (PointF3 p : vertices)
			out.add("vertex=" + p.x + " " + p.y + " " + p.z);
		return out;
	}

	public void loadLines(List<String> lines, Map<String, String> strings) {
		// Vertices are cleared first, so lines without vertices leave none; size and closed keep
		// earlier values when missing.
		vertices = new ArrayList<>();
		for (String line : lines) {
			int at = line.indexOf('=');
			if (at < 0)
				continue;
			String key = line.substring(0, at), value = line.substring(at + 1).trim();
			// A doubled space yields an empty part, which changes the count or fails to parse;
			// either way the line is skipped.
			String[] parts = value.split(" ");
			try {
				if (key.equals("size") && parts.length == 3) {
					// A bad number stops the line, and fields parsed before it keep their new
					// values.
					width = Double.parseDouble(parts[0]);
					height = Double.parseDouble(parts[1]);
					thickness = Double.parseDouble(parts[2]);
				} else if (key.equals("closed")) {
					// Anything but "true", in any case, reads as false.
					closed = Boolean.parseBoolean(value);
				} else if (key.equals("vertex") && parts.length == 3) {
					vertices.add(new PointF3(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]),
							Float.parseFloat(parts[2])));
				}
			} catch (NumberFormatException e) {
				Log.LOGGER.debug(Log.format(e));
			}
		}
	}

	public void write(WriterOptions options) {
		DataOutputStream out = options.getOutput();
		try {
			// Binary layout: size, closed, vertex count, then x y z floats per vertex; read()
			// takes them in the same order.
			out.writeDouble(width);
			out.writeDouble(height);
			out.writeDouble(thickness);
			out.writeBoolean(closed);
			out.writeInt(vertices.size());
			for (PointF3 p : vertices) {
				out.writeFloat(p.x);
				out.writeFloat(p.y);
				out.writeFloat(p.z);
			}
		} catch (IOException e) {
			// Write errors are logged, not thrown, so the caller cannot tell the output is short.
			Log.LOGGER.error(Log.format(e));
		}
	}

	public boolean read(DataInputStream in, String description, String oldDir) {
		try {
			width = in.readDouble();
			height = in.readDouble();
			thickness = in.readDouble();
			closed = in.readBoolean();
			int count = in.readInt();
			vertices = new ArrayList<>(count);
			for (int i = 0; i < count; i++)
				vertices.add(new PointF3(in.readFloat(), in.readFloat(), in.readFloat()));
			return true;
		} catch (IOException e) {
			// On a failure, fields read before it keep their new values and false is returned.
			Log.LOGGER.debug(Log.format(e));
			return false;
		}
	}
}
