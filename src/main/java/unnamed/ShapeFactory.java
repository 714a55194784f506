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
		if (geometry instanceof List) {
			applyGeometry(shape, (List<? extends Geometry>) geometry);
		} else if (geometry instanceof Geometry) {
			applyGeometry(shape, Collections.singletonList((Geometry) geometry));
		} else {
			applyGeometry(shape, null);
		}
	}

	/**
	 * The geometry of the shapes of a Wavefront OBJ model read from the class path resource of the
	 * given name; empty when there is no such resource or it cannot be read.
	 */
	public static List<Geometry> load(final String resource) {
		final List<Geometry> geometry = new ArrayList<>();
		final java.net.URL url = ShapeFactory.class.getResource(resource);
		if (url == null) {
			Log.LOGGER.error("No model " + resource);
			return geometry;
		}
		try {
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
		return wireCube(-size / 2, size, color);
	}

	/** Wire edges of the cube of the given size with its min corner at the origin. */
	public static List<Geometry> createGeometry(final double size, final Color color) {
		return wireCube(0, size, color);
	}

	private static List<Geometry> wireCube(final double min, final double size, final Color color) {
		final LineArray lines = new LineArray(2 * EDGES.length, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
		final Color3f2 c = new Color3f2(color);
		int k = 0;
		for (final int[] edge : EDGES) {
			for (final int corner : edge) {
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
		final int steps = Math.max(1, (int) Math.ceil(Math.abs(angle) / step));
		final List<PointF3> points = new ArrayList<>(2 * steps + 2);
		for (int i = 0; i <= steps; i++) {
			final double a = angle * i / steps;
			points.add(new PointF3((float) (outerRadius * Math.cos(a)), (float) (outerRadius * Math.sin(a)), 0f));
		}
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
		final PointD3[] vertices = new PointD3[n + 1];
		double x = 0, y = 0, z = 0;
		for (int i = 0; i < n; i++) {
			final PointD3 p = polygon.get(i);
			vertices[i] = new PointD3(p);
			x += p.x;
			y += p.y;
			z += p.z;
		}
		vertices[n] = new PointD3(x / n, y / n, z / n);
		final Mesh mesh = new Mesh("");
		for (int i = 0; i < n; i++) {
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
		final Shape3D handle = createShape(createBox(0.1, Color.YELLOW), null);
		handle.setUserData(name);
		handle.setPickable(true);
		handle.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		return handle;
	}

	/** The list with the item added at its end; a new list when there is none. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List append(final List list, final Object item) {
		final List result = list != null ? list : new ArrayList<>();
		if (item != null)
			result.add(item);
		return result;
	}
}
