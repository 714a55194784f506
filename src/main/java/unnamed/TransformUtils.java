package unnamed;

import java.util.Locale;

import org.jogamp.vecmath.Matrix3f;

import app.math.Approximable;
import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

/**
 * Turns points, vectors and transforms between the survey axes (Z up) and the axes of the 3D
 * scene (Y up). The flip takes scene coordinates to survey ones, (x, y, z) to (x, -z, y); the
 * reverse flip takes survey coordinates into the scene, (x, y, z) to (x, z, -y).
 */
public class TransformUtils {

	/** The rotation of the flip (scene to survey axes). */
	public static final Matrix4Store flipRotationCopy = new Matrix4Store(new double[] {
			1, 0, 0, 0,
			0, 0, -1, 0,
			0, 1, 0, 0,
			0, 0, 0, 1 });
	/** The rotation of the flip in float precision. */
	public static final Matrix4 flipRotationFCopy = new Matrix4(flipRotationCopy);
	/** The rotation of the reverse flip (survey to scene axes). */
	public static final Matrix4Store flipReverseRotation = new Matrix4Store(new double[] {
			1, 0, 0, 0,
			0, 0, 1, 0,
			0, -1, 0, 0,
			0, 0, 0, 1 });
	/** Brings imported survey data into the scene: the reverse flip. */
	public static final Matrix4Store DEFAULT_TRANSFORM = new Matrix4Store(flipReverseRotation);

	protected TransformUtils() {
	}

	public static PointD3 flipPoint(final double x, final double y, final double z) {
		// Example: (1,2,3) flips to (1,−3,2), and flipPointReverse takes that back to (1,2,3).
		return new PointD3(x, -z, y);
	}

	public static PointD3 flipPointReverse(final double x, final double y, final double z) {
		return new PointD3(x, z, -y);
	}

	public static PointD3 flipPointReverse(final float x, final float y, final float z) {
		return flipPointReverse((double) x, (double) y, (double) z);
	}

	public static Vec3d flipVector(final double x, final double y, final double z) {
		return new Vec3d(x, -z, y);
	}

	public static Vec3d flipVectorReverse(final double x, final double y, final double z) {
		return new Vec3d(x, z, -y);
	}

	/** A survey point in scene coordinates. */
	public static PointD3 toPoint(final double x, final double y, final double z) {
		return flipPointReverse(x, y, z);
	}

	/** Flips the point in place and returns it. */
	public static PointD3 applyFlip(final PointD3 p) {
		// The arguments are read before set runs, so flipping in place needs no temporary.
		p.set(p.x, -p.z, p.y);
		return p;
	}

	public static void applyFlipVector(final Vec3d v) {
		v.set(v.x, -v.z, v.y);
	}

	/** Flips the point from scene into survey axes, in place; gives it back. */
	public static PointF3 applyFlip(final PointF3 p) {
		applyFlipF(p);
		return p;
	}

	public static void applyFlipF(final PointF3 p) {
		p.set(p.x, -p.z, p.y);
	}

	public static void applyFlipReverseF(final PointF3 p) {
		p.set(p.x, p.z, -p.y);
	}

	/** Moves the point from scene into survey coordinates, in place. */
	public static void transformForward(final PointF3 p) {
		applyFlipF(p);
	}

	/** Moves the point from survey into scene coordinates, in place. */
	public static void transformBack(final PointF3 p) {
		applyFlipReverseF(p);
	}

	public static PointD3 copyFlippedPointReverse(final PointD3 p) {
		return flipPointReverse(p.x, p.y, p.z);
	}

	public static PointF3 copyFlippedPointFReverse(final PointF3 p) {
		return new PointF3(p.x, p.z, -p.y);
	}

	public static Vec3d copyFlippedVectorReverse(final Vec3d v) {
		return flipVectorReverse(v.x, v.y, v.z);
	}

	/** m after the reverse flip: survey points are taken into scene axes, then transformed by m. */
	public static Matrix4Store concatFlipReverse(final Matrix4Store m) {
		final Matrix4Store r = new Matrix4Store(m);
		// m · flip: applied to a point, the flip comes first, then m.
		r.mul(flipReverseRotation);
		return r;
	}

	/** A transform given in survey axes expressed in scene axes. */
	public static Matrix4Store convert(final Matrix4Store m) {
		// flipReverse · m · flip: a scene point is taken into survey axes, transformed by m, and
		// brought back into the scene.
		final Matrix4Store r = new Matrix4Store(flipReverseRotation);
		r.mul(m);
		r.mul(flipRotationCopy);
		return r;
	}

	public static PointD3 transformedPoint(final PointD3 p, final Matrix4Store m) {
		final PointD3 r = new PointD3(p);
		// A null matrix gives an untransformed copy.
		if (m != null)
			m.transform(r);
		return r;
	}

	public static PointD3 transformedPointF(final PointF3 p, final Matrix4Store m) {
		return transformedPoint(new PointD3(p), m);
	}

	/** The rotation part made orthonormal again; with {@code copy} the given matrix is kept. */
	public static Matrix3f normalize(final Matrix3f m, final boolean copy) {
		// Without copy, the given matrix itself is changed.
		final Matrix3f r = copy ? new Matrix3f(m) : m;
		r.normalize();
		return r;
	}

	/**
	 * The matrix as text, one bracketed row per line; with {@code rows} (else a single line) and
	 * with {@code translationOnly} only the last column.
	 */
	public static String format(final Matrix4 m, final boolean rows, final boolean translationOnly) {
		if (translationOnly) {
			// Locale.ROOT keeps '.' as the decimal sign under any default locale. translationOnly
			// takes precedence over rows.
			return String.format(Locale.ROOT, "[%.6f, %.6f, %.6f]", m.m03, m.m13, m.m23);
		}
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			final float[] row = new float[4];
			m.getRow(i, row);
			sb.append(String.format(Locale.ROOT, "[%.6f, %.6f, %.6f, %.6f]", row[0], row[1], row[2], row[3]));
			if (i < 3) {
				sb.append(rows ? "\n" : " ");
			}
		}
		return sb.toString();
	}

	/**
	 * A value of the key's kind, kept in world coordinates, as shown in the project's coordinates (those of
	 * {@code reference} when given): a position is moved and turned, a direction or displacement only turned;
	 * invariant, literal and angle kinds stay as they are.
	 */
	public static Approximable transformByType(Key key, Approximable value, Project2 project, Project2 reference) {
		// reference, when given, replaces project. A null key passes the value through unchanged.
		return transform(value, reference != null ? reference : project, key == null ? null : key.getKind(), false);
	}

	/** A value of the kind shown in the project's coordinates, back in world coordinates (see {@link #transformByType}). */
	public static Approximable transformByFieldType(Approximable value, Project2 project, Model kind) {
		return transform(value, project, kind, true);
	}

	/**
	 * The frame a unit/profile choice stands for, taking its coordinates to world coordinates: the matrix or
	 * the project's transform the entry holds; for an entry of no frame, the project's transform; identity
	 * when there is none of these.
	 */
	public static Matrix4Store frameOf(ComboItem item, Project2 project) {
		Object value = item instanceof LeafItem ? ((LeafItem) item).getValue() : null;
		// Checked in this order: a matrix entry (copied), then a Project2 entry's transform, then
		// the given project's transform. A LeafItem holding any other value also falls back to the
		// project.
		Matrix4Store frame = value instanceof Matrix4Store ? new Matrix4Store((Matrix4Store) value)
				: value instanceof Project2 ? ((Project2) value).getTransform(true)
				: project != null ? project.getTransform(true) : null;
		if (frame == null) {
			frame = new Matrix4Store();
			frame.setIdentity();
		}
		return frame;
	}

	/**
	 * The transform the scale dialog applies: scaled about the position, then moved to the absolute values
	 * (or by the offset), in the coordinates of the {@code fromUnit} choice, and taken into those of
	 * {@code toUnit}.
	 */
	public static Matrix4Store createTransform(boolean absolute, PointD3 position, Vec3d absoluteValues, Vec3d offset,
			Vec3d scale, Project2 project, ComboItem toUnit, ComboItem fromUnit) {
		// A null position scales about the origin. scale must not be null.
		PointD3 origin = position != null ? position : new PointD3();
		PointD3 target = absolute ? new PointD3(absoluteValues) : new PointD3(origin);
		if (!absolute && offset != null)
			target.add(offset);
		Matrix4Store m = new Matrix4Store();
		m.setIdentity();
		m.m00 = scale.x;
		m.m11 = scale.y;
		m.m22 = scale.z;
		// The translation makes origin land on target. Example: origin (1,2,3), scale 2 and offset
		// (0,0,1) give target (1,2,4) and translation (−1,−2,−2).
		m.m03 = target.x - scale.x * origin.x;
		m.m13 = target.y - scale.y * origin.y;
		m.m23 = target.z - scale.z * origin.z;
		Matrix4Store conversion = frameOf(toUnit, project);
		// The result is inverse(to) · from · m. A point is first scaled and moved in fromUnit
		// coordinates, then taken to world coordinates, then into toUnit coordinates.
		conversion.invert();
		conversion.mul(frameOf(fromUnit, project));
		conversion.mul(m);
		return conversion;
	}

	private static Approximable transform(Approximable value, Project2 project, Model kind, boolean toWorld) {
		// A null value, project or kind returns the value unchanged.
		if (value == null || project == null || kind == null)
			return value;
		switch (kind) {
		case POSITION3:
			// The conversion works on a new point built from the value.
			PointD3 p = new PointD3(value.toPoint3d());
			return toWorld ? Project2.pointToWorld(p, project) : Project2.pointFromWorld(p, project);
		case DIRECTION3:
		case DISPLACEMENT3:
			Vec3d v = new Vec3d(value.toVector3d());
			return toWorld ? Project2.vectorToWorld(v, project) : Project2.vectorFromWorld(v, project);
		default:
			return value;
		}
	}
}
