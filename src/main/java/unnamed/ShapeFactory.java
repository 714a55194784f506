package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Vector3f;

import app.math.Color3f2;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;

/**
 * Builds and sets the geometry of shapes: wire boxes for bounds, outlines of pipe bends, and
 * shapes from prepared geometry.
 */
public class ShapeFactory {

	/** The twelve edges of the unit cube as pairs of corner indices (bit 0 x, bit 1 y, bit 2 z). */
	private static final int[][] EDGES = { { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 0, 2 }, { 1, 3 }, { 4, 6 }, { 5, 7 }, { 0, 4 },
			{ 1, 5 }, { 2, 6 }, { 3, 7 } };

	private ShapeFactory() {
	}

	/** Replaces the shape's geometry with the given pieces. */
	public static void applyGeometry(final Shape3D shape, final List<? extends Geometry> geometry) {
		// The old geometry always goes, so a null list leaves the shape empty.
		shape.removeAllGeometries();
		if (geometry != null) {
			for (final Geometry g : geometry) {
				shape.addGeometry(g);
			}
		}
	}

	public static void setGeometries(final Shape3D shape, final List<? extends Geometry> geometry) {
		applyGeometry(shape, geometry);
	}

	/** Sets a geometry, or a list of geometries, on the shape. */
	@SuppressWarnings("unchecked")
	public static void setGeometry(final Shape3D shape, final Object geometry) {
		// Every element of a list must be a Geometry.
		if (geometry instanceof List) {
			applyGeometry(shape, (List<? extends Geometry>) geometry);
		} else if (geometry instanceof Geometry) {
			applyGeometry(shape, Collections.singletonList((Geometry) geometry));
		} else {
			// Anything else, null included, leaves the shape empty.
			applyGeometry(shape, null);
		}
	}

	/**
	 * The geometry of the shapes of a Wavefront OBJ model read from the class path resource of the
	 * given name; empty when there is no such resource or it cannot be read.
	 */
	public static List<Geometry> load(final String resource) {
		final List<Geometry> geometry = new ArrayList<>();
		// The name is resolved against this class's package unless it starts with "/".
		final java.net.URL url = ShapeFactory.class.getResource(resource);
		if (url == null) {
			Log.LOGGER.error("No model " + resource);
			return geometry;
		}
		try {
			// Only Shape3D children directly under the scene group are read; deeper shapes are
			// skipped.
			final org.jogamp.java3d.BranchGroup group = new org.jogamp.java3d.loaders.objectfile.ObjectFile().load(url).getSceneGroup();
			for (int i = 0; i < group.numChildren(); i++) {
				if (group.getChild(i) instanceof Shape3D) {
					final Shape3D shape = (Shape3D) group.getChild(i);
					for (int g = 0; g < shape.numGeometries(); g++) {
						geometry.add(shape.getGeometry(g));
					}
				}
			}
		} catch (final Exception e) {
			// Any failure is logged and what was collected so far is returned, possibly part of
			// the model.
			Log.LOGGER.error("Cannot read model " + resource + ": " + e);
		}
		return geometry;
	}

	public static Shape3D createShape(final Object geometry, final Appearance appearance) {
		final Shape3D shape = new Shape3D();
		setGeometry(shape, geometry);
		shape.setAppearance(appearance);
		return shape;
	}

	/** Wire edges of the cube of the given size around the origin. */
	public static List<Geometry> createBox(final double size, final Color color) {
		// The min corner at -size/2 centres the cube: size 2 spans -1 to 1 on each axis.
		return wireCube(-size / 2, size, color);
	}

	/** Wire edges of the cube of the given size with its min corner at the origin. */
	public static List<Geometry> createGeometry(final double size, final Color color) {
		return wireCube(0, size, color);
	}

	private static List<Geometry> wireCube(final double min, final double size, final Color color) {
		// Twelve edges with two ends each give 24 vertices, each with its own colour.
		final LineArray lines = new LineArray(2 * EDGES.length, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
		final Color3f2 c = new Color3f2(color);
		int k = 0;
		for (final int[] edge : EDGES) {
			for (final int corner : edge) {
				// Each corner bit picks min or min + size on its axis; corner 5 (bits 0 and 2) is
				// (min + size, min, min + size).
				lines.setCoordinate(k, new PointF3((float) (min + ((corner & 1) == 0 ? 0 : size)), (float) (min + ((corner & 2) == 0 ? 0 : size)),
						(float) (min + ((corner & 4) == 0 ? 0 : size))));
				lines.setColor(k++, c);
			}
		}
		final List<Geometry> result = new ArrayList<>();
		result.add(lines);
		return result;
	}

	/**
	 * The geometry of a bend of the given angle (radians) between the inner and outer radius, with
	 * rings of {@code segments} points at most {@code step} radians apart.
	 */
	public static ShapeGeometry build(final float angle, final float innerRadius, final float outerRadius, final int segments,
			final float step) {
		return new ShapeGeometry(angle, innerRadius, outerRadius, segments, step);
	}

	/**
	 * Outline of a bend seen from its axis in the x-y plane: the outer arc from 0 to the angle
	 * (radians) and the inner arc back, in steps of at most the given angle.
	 */
	public static List<PointF3> outline(final float angle, final float innerRadius, final float outerRadius, final float step) {
		// At least one step, even for a zero angle. An angle of pi/2 with a step of pi/8 gives 4
		// steps: 5 points per arc, 10 in all.
		final int steps = Math.max(1, (int) Math.ceil(Math.abs(angle) / step));
		final List<PointF3> points = new ArrayList<>(2 * steps + 2);
		for (int i = 0; i <= steps; i++) {
			final double a = angle * i / steps;
			points.add(new PointF3((float) (outerRadius * Math.cos(a)), (float) (outerRadius * Math.sin(a)), 0f));
		}
		// The inner arc runs backwards so the points go round the outline as one loop.
		for (int i = steps; i >= 0; i--) {
			final double a = angle * i / steps;
			points.add(new PointF3((float) (innerRadius * Math.cos(a)), (float) (innerRadius * Math.sin(a)), 0f));
		}
		return points;
	}

	/**
	 * A polygon that need not be planar as a mesh of triangles: a fan from its centroid, so that every
	 * face is planar; placed by the given local-to-world matrix (null for identity). Null for fewer
	 * than three points.
	 */
	public static Bundle fromPolygon(final List<PointD3> polygon, final Matrix4Store transform) {
		if (polygon == null || polygon.size() < 3) {
			return null;
		}
		final int n = polygon.size();
		// One slot more than the polygon: the centre goes at index n.
		final PointD3[] vertices = new PointD3[n + 1];
		double x = 0, y = 0, z = 0;
		for (int i = 0; i < n; i++) {
			final PointD3 p = polygon.get(i);
			vertices[i] = new PointD3(p);
			x += p.x;
			y += p.y;
			z += p.z;
		}
		// The centre is the plain mean of the vertices; the fan covers the polygon correctly only
		// where every edge is visible from it, as for convex outlines.
		vertices[n] = new PointD3(x / n, y / n, z / n);
		final Mesh mesh = new Mesh("");
		for (int i = 0; i < n; i++) {
			// Fan triangles keep the polygon's order; for n = 4 they are (4,0,1), (4,1,2),
			// (4,2,3), (4,3,0).
			final List<Integer> face = new ArrayList<>(List.of(n, i, (i + 1) % n));
			mesh.addItem(new FaceIndices(face, null, null, null));
		}
		final Bundle bundle = new Bundle(null);
		bundle.setMatrix(transform);
		bundle.vertices = vertices;
		bundle.meshes.add(mesh);
		return bundle;
	}

	/** A handle: a small pickable wire cube named by the text (its user data), to be grabbed in the views. */
	public static Shape3D createHandle(final String name) {
		// No appearance is set; the lines carry their yellow as vertex colours.
		final Shape3D handle = createShape(createBox(0.1, Color.YELLOW), null);
		// The name in the user data tells which handle was picked.
		handle.setUserData(name);
		handle.setPickable(true);
		// Lets the appearance be replaced after the shape is live.
		handle.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		return handle;
	}

	/** The list with the item added at its end; a new list when there is none. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List append(final List list, final Object item) {
		// A given list is itself changed and returned; a null item is not added.
		final List result = list != null ? list : new ArrayList<>();
		if (item != null)
			result.add(item);
		return result;
	}

	/**
	 * The meshes of a wall standing on the base polygon (with holes): the base face (index 0), the sides (1..n,
	 * side i joining base vertices n-1-i and n-2-i, as the wall numbers them) and the top face (n+1) at the given
	 * height along the base's normal. Only the faces listed are made; all of them, hole sides too, for null.
	 */
	public static List<Geometry> createMeshes(final List<PointF3> base, final List<PointRing> holes, final float height,
			final List<Integer> faces) {
		final List<Geometry> result = new ArrayList<>();
		final int n = base == null ? 0 : base.size();
		if (n < 3) {
			return result;
		}
		final Vector3f normal = new Vector3f();
		// Newell's sum: a normal by the right-hand rule over the vertex order, of length twice the
		// area. The unit square (0,0), (1,0), (1,1), (0,1) gives (0, 0, 2).
		for (int i = 0; i < n; i++) {
			final PointF3 a = base.get(i), b = base.get((i + 1) % n);
			normal.x += (a.y - b.y) * (a.z + b.z);
			normal.y += (a.z - b.z) * (a.x + b.x);
			normal.z += (a.x - b.x) * (a.y + b.y);
		}
		// A collinear or degenerate base has no normal, and normalizing would divide by zero.
		if (normal.length() == 0) {
			return result;
		}
		normal.normalize();
		final Vector3f up = new Vector3f(normal);
		// A negative height builds the wall on the other side of the base.
		up.scale(height);
		final List<List<PointF3>> rings = new ArrayList<>();
		// The base goes first so the caps take it as the outline and the rest as holes.
		rings.add(base);
		if (holes != null) {
			for (final PointRing hole : holes) {
				rings.add(hole.getPoints());
			}
		}
		if (faces == null || faces.contains(0)) {
			result.add(cap(rings, new Vector3f()));
		}
		if (faces == null || faces.contains(n + 1)) {
			result.add(cap(rings, up));
		}
		final List<Point3f> quads = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			if (faces == null || faces.contains(i + 1)) {
				// Face i + 1 joins base vertices n-1-i and n-2-i, wrapping; for n = 4, face 1
				// joins 3 and 2 and face 4 joins 0 and 3.
				addSide(quads, base.get(n - 1 - i), base.get(n - 1 - (i + 1) % n), up);
			}
		}
		// Hole sides are made only when no face list is given.
		for (int r = 1; faces == null && r < rings.size(); r++) {
			final List<PointF3> ring = rings.get(r);
			for (int i = 0; i < ring.size(); i++) {
				addSide(quads, ring.get(i), ring.get((i + 1) % ring.size()), up);
			}
		}
		if (!quads.isEmpty()) {
			// Four points per quad, in the order a, b, b + up, a + up.
			final GeometryInfo sides = new GeometryInfo(GeometryInfo.QUAD_ARRAY);
			sides.setCoordinates(quads.toArray(new Point3f[0]));
			new NormalGenerator().generateNormals(sides);
			result.add(sides.getGeometryArray());
		}
		return result;
	}

	/** A flat face over the rings (outline first, then holes), moved by the offset, triangulated. */
	private static Geometry cap(final List<List<PointF3>> rings, final Vector3f offset) {
		final List<Point3f> coords = new ArrayList<>();
		// Each ring's point count tells the triangulator where that ring ends.
		final int[] counts = new int[rings.size()];
		for (int r = 0; r < rings.size(); r++) {
			for (final PointF3 p : rings.get(r)) {
				coords.add(new Point3f(p.x + offset.x, p.y + offset.y, p.z + offset.z));
			}
			counts[r] = rings.get(r).size();
		}
		final GeometryInfo info = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
		info.setCoordinates(coords.toArray(new Point3f[0]));
		info.setStripCounts(counts);
		// One contour holds all rings: the first is the outline, the rest are holes in it.
		info.setContourCounts(new int[] { rings.size() });
		new NormalGenerator().generateNormals(info);
		return info.getGeometryArray();
	}

	/** The quad from a to b on the base up to the top. */
	private static void addSide(final List<Point3f> quads, final PointF3 a, final PointF3 b, final Vector3f up) {
		quads.add(new Point3f(a.x, a.y, a.z));
		quads.add(new Point3f(b.x, b.y, b.z));
		quads.add(new Point3f(b.x + up.x, b.y + up.y, b.z + up.z));
		quads.add(new Point3f(a.x + up.x, a.y + up.y, a.z + up.z));
	}

	/** {@link #fromPolygon} for an outline given in single precision. */
	public static Bundle fromOutline(final List<PointF3> outline, final Matrix4Store transform) {
		// A null outline gives null.
		return outline == null ? null : fromPolygon(toDoubles(outline), transform);
	}

	private static List<PointD3> toDoubles(final List<PointF3> points) {
		final List<PointD3> result = new ArrayList<>(points.size());
		for (final PointF3 p : points) {
			result.add(new PointD3(p));
		}
		return result;
	}

	private static List<PointF3> circleOutline(final ExportProfile frame, final double radius) {
		// A disc is a 32-sided polygon.
		return java.util.Arrays.asList(GeometryFactory.circlePoints(frame, radius, 32));
	}

	/** The lengthU by lengthV rectangle centred on the frame's origin, in its plane, as a mesh. */
	public static Bundle rectangle(final ExportProfile frame, final double lengthU, final double lengthV) {
		return fromOutline(frame.createRect(0, 0, 0, lengthU, lengthV), null);
	}

	/** The disc of the radius about the frame's origin, in its plane, as a mesh. */
	public static Bundle circle(final ExportProfile frame, final double radius) {
		return fromOutline(circleOutline(frame, radius), null);
	}

	/** The solid joining a rectangle on the first frame to one on the second; closed at both ends when capped. */
	public static Bundle rectanglePair(final ExportProfile frame, final double lengthU, final double lengthV,
			final ExportProfile other, final double otherU, final double otherV, final boolean capped) {
		return loft(frame.createRect(0, 0, 0, lengthU, lengthV), other.createRect(0, 0, 0, otherU, otherV), capped);
	}

	/** The solid joining a disc on the first frame to one on the second; closed at both ends when capped. */
	public static Bundle circlePair(final ExportProfile frame, final double radius, final ExportProfile other,
			final double otherRadius, final boolean capped) {
		return loft(circleOutline(frame, radius), circleOutline(other, otherRadius), capped);
	}

	/** The side faces between two outlines of as many points (point i to point i), and their caps when asked. */
	private static Bundle loft(final List<PointF3> first, final List<PointF3> second, final boolean capped) {
		final int n = first.size();
		// Outlines of different sizes, or under three points, give null.
		if (n < 3 || second.size() != n) {
			return null;
		}
		// The first outline's points take indices 0 to n-1, the second's n to 2n-1.
		final PointD3[] vertices = new PointD3[2 * n];
		for (int i = 0; i < n; i++) {
			vertices[i] = new PointD3(first.get(i));
			vertices[n + i] = new PointD3(second.get(i));
		}
		final Mesh mesh = new Mesh("");
		for (int i = 0; i < n; i++) {
			final int j = (i + 1) % n;
			// The side quad i, j, n+j, n+i is split along its diagonal from i to n+j.
			mesh.addItem(new FaceIndices(new ArrayList<>(List.of(i, j, n + j)), null, null, null));
			mesh.addItem(new FaceIndices(new ArrayList<>(List.of(i, n + j, n + i)), null, null, null));
			// Each cap is a fan from the outline's point 0, skipping the two triangles that would
			// touch it twice, leaving n-2 per end; for n = 4 the first cap is (0,2,1), (0,3,2).
			// The ends are wound opposite ways. A fan from point 0 fits convex outlines, as
			// rectangles and circles are.
			if (capped && i > 0 && j > 0) {
				mesh.addItem(new FaceIndices(new ArrayList<>(List.of(0, j, i)), null, null, null));
				mesh.addItem(new FaceIndices(new ArrayList<>(List.of(n, n + i, n + j)), null, null, null));
			}
		}
		final Bundle bundle = new Bundle(null);
		bundle.vertices = vertices;
		bundle.meshes.add(mesh);
		return bundle;
	}
}
