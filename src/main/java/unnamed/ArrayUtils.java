package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Matrix3f;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Vector3d;

import app.math.Approximable;
import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;
import app.math.Vec3f;

/**
 * 4x4 transforms (double: {@link Matrix4Store}, float: {@link Matrix4}): making, combining,
 * applying, reading and writing them; and spherical coordinates. Angles are in radians.
 */
public final class ArrayUtils {

	/** The keys of the four rows in the text form of a matrix. */
	private static final String[] ROW_KEYS = { "m0", "m1", "m2", "m3" };

	private ArrayUtils() {
	}

	// ---- making

	public static Matrix4Store identity() {
		Matrix4Store m = new Matrix4Store();
		m.setIdentity();
		return m;
	}

	public static Matrix4Store defaultMatrix() { return identity(); }
	public static Matrix4Store newMatrix() { return identity(); }
	public static Matrix4Store createTransform() { return identity(); }

	public static Matrix4 createMatrix() {
		return new Matrix4();
	}

	public static Matrix4Store copyOf(Matrix4d m) {
		Matrix4Store copy = new Matrix4Store();
		copy.set(m);
		return copy;
	}

	/** The transform from the frame with the axes as columns and the origin as translation. */
	public static Matrix4Store buildFrame(Tuple3d origin, Tuple3d x, Tuple3d y, Tuple3d z) {
		Matrix4Store m = identity();
		m.setColumn(0, x.x, x.y, x.z, 0);
		m.setColumn(1, y.x, y.y, y.z, 0);
		m.setColumn(2, z.x, z.y, z.z, 0);
		m.setColumn(3, origin.x, origin.y, origin.z, 1);
		return m;
	}

	public static Matrix4 buildFrame(PointF3 origin, Vec3f x, Vec3f y, Vec3f z) {
		Matrix4 m = new Matrix4();
		m.setColumn(0, x.x, x.y, x.z, 0);
		m.setColumn(1, y.x, y.y, y.z, 0);
		m.setColumn(2, z.x, z.y, z.z, 0);
		m.setColumn(3, origin.x, origin.y, origin.z, 1);
		return m;
	}

	public static Matrix4 frame(PointF3 origin, Vec3f x, Vec3f y, Vec3f z) {
		return buildFrame(origin, x, y, z);
	}

	/** A rotation by the angle about the axis through the pivot. */
	public static Matrix4Store rotationMatrix(Approximable axis, double angle, Approximable pivot) {
		Point3d p = pivot.toPoint3d();
		Matrix4Store rotation = identity();
		rotation.set(new AxisAngle4d(axis.toVector3d(), angle));
		Matrix4Store to = identity();
		to.setTranslation(new Vector3d(p.x, p.y, p.z));
		Matrix4Store back = identity();
		back.setTranslation(new Vector3d(-p.x, -p.y, -p.z));
		// The matrices apply to a point right to left: back moves the pivot to the origin, the
		// rotation turns, and to moves it back.
		return multiply(to, rotation, back);
	}

	/** A rotation by the angle about the direction given in the frame of the axes X, Y, Z. */
	public static Matrix4Store axisRotation(Vec3d dir, double angle, Vec3d x, Vec3d y, Vec3d z) {
		Vector3d axis = new Vector3d();
		// scaleAdd sets axis = s * t1 + axis, so the axis sums dir.x * x + dir.y * y + dir.z * z.
		axis.scaleAdd(dir.x, x, axis);
		axis.scaleAdd(dir.y, y, axis);
		axis.scaleAdd(dir.z, z, axis);
		Matrix4Store m = identity();
		m.set(new AxisAngle4d(axis, angle));
		return m;
	}

	/** Turns the transform by the angle about its own x axis. */
	public static void rotate(Matrix4Store m, double angle) {
		Matrix4d r = new Matrix4d();
		r.rotX(angle);
		// Multiplying on the right makes the turn happen in the transform's own frame, before m.
		m.mul(r);
	}

	// ---- combining

	/** The product of the matrices, left to right. */
	public static Matrix4Store multiply(Matrix4d... ms) {
		// With no matrices the result is the identity.
		Matrix4Store result = identity();
		for (Matrix4d m : ms)
			result.mul(m);
		return result;
	}

	public static Matrix4 multiply(Matrix4f... ms) {
		Matrix4 result = new Matrix4();
		for (Matrix4f m : ms)
			result.mul(m);
		return result;
	}

	public static Matrix4Store multiplyAll(Matrix4d... ms) { return multiply(ms); }
	public static Matrix4Store concat(Matrix4d... ms) { return multiply(ms); }

	/** The product of the matrices that are there (nulls left out). */
	public static Matrix4Store combine(Matrix4d... ms) {
		// Null entries are skipped; nothing but nulls gives the identity.
		Matrix4Store result = identity();
		for (Matrix4d m : ms)
			if (m != null)
				result.mul(m);
		return result;
	}

	public static Matrix4 combine(Matrix4f... ms) {
		Matrix4 result = new Matrix4();
		for (Matrix4f m : ms)
			if (m != null)
				result.mul(m);
		return result;
	}

	public static Matrix4 invert(Matrix4f m) {
		Matrix4 result = new Matrix4(m);
		result.invert();
		return result;
	}

	// ---- applying

	public static double transformX(double x, double y, double z, double w, Matrix4f m) {
		// This is row 0 of m dotted with (x, y, z, w). w = 1 takes in the translation for a point;
		// w = 0 leaves it out for a direction.
		return m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w;
	}

	public static double transformY(double x, double y, double z, double w, Matrix4f m) {
		return m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w;
	}

	public static double transformZ(double x, double y, double z, double w, Matrix4f m) {
		return m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w;
	}

	/** The point in the local coordinates of the inverse transform m, x and y only. */
	public static double localX(double x, double y, double z, double w, Matrix4f m) { return transformX(x, y, z, w, m); }
	public static double localY(double x, double y, double z, double w, Matrix4f m) { return transformY(x, y, z, w, m); }

	/** The distance of the point, taken into local coordinates by m, from the unit circle in the x-y plane. */
	public static double circleDistance(double x, double y, double z, double w, Matrix4f m) {
		double lx = transformX(x, y, z, w, m), ly = transformY(x, y, z, w, m), lz = transformZ(x, y, z, w, m);
		// This is the distance from the local z axis less the radius 1. Example: local (2, 0, 0)
		// gives 1; the origin gives radial -1 and distance 1.
		double radial = Math.sqrt(lx * lx + ly * ly) - 1;
		return Math.sqrt(radial * radial + lz * lz);
	}

	public static PointD3 transformPoint(Matrix4d m, PointD3 p) {
		PointD3 result = new PointD3(p);
		m.transform(result);
		return result;
	}

	public static PointD3 transformPoint(Matrix4f m, PointD3 p) {
		return transform(p, m);
	}

	public static PointD3 transform(PointD3 p, Matrix4d m) {
		return transformPoint(m, p);
	}

	public static PointD3 transform(PointD3 p, Matrix4f m) {
		// The float matrix is widened to double before it is applied.
		Matrix4d d = new Matrix4d();
		d.set(m);
		return transformPoint(d, p);
	}

	public static PointD3 transform(PointF3 p, Matrix4f m) {
		return transform(new PointD3(p), m);
	}

	/** The direction turned (not moved) by the transform. */
	public static Vec3d transform(Vec3d v, Matrix4d m) {
		Vec3d result = new Vec3d(v);
		m.transform(result);
		return result;
	}

	public static Vec3d transform(Vec3d v, Matrix4f m) {
		Matrix4d d = new Matrix4d();
		d.set(m);
		return transform(v, d);
	}

	public static void setTranslation(Matrix4d m, Approximable t) {
		m.setTranslation(t.toVector3d());
	}

	public static PointD3 getTranslation(Matrix4d m) {
		// The translation is the last column.
		return new PointD3(m.m03, m.m13, m.m23);
	}

	/** The 16 values, row by row. */
	public static double[] toArray(Matrix4d m) {
		double[] values = new double[16];
		// Values are row-major: value i is row i / 4, column i % 4, so value 7 is m13, the y
		// translation.
		for (int i = 0; i < 16; i++)
			values[i] = m.getElement(i / 4, i % 4);
		return values;
	}

	/** The rotation angles about x, y and z (applied in that order) of the transform. */
	public static double[] anglesOf(Matrix4d m) {
		// m20 is -sin(ry) for rotations applied x, then y, then z. Clamping keeps rounding past ±1
		// from making asin return NaN.
		double ry = Math.asin(Math.max(-1, Math.min(1, -m.m20)));
		double rx, rz;
		// Near ry = ±90°, cos(ry) is almost 0 and x and z turn about the same axis. So rz is taken
		// as 0 and the whole turn goes to rx.
		if (Math.abs(m.m20) < 0.999999) {
			rx = Math.atan2(m.m21, m.m22);
			rz = Math.atan2(m.m10, m.m00);
		} else {
			rx = Math.atan2(-m.m12, m.m11);
			rz = 0;
		}
		return new double[] { rx, ry, rz };
	}

	public static Vec3d columnOf(int axis, Matrix3f m) {
		return new Vec3d(m.getElement(0, axis), m.getElement(1, axis), m.getElement(2, axis));
	}

	/** Puts the 3x3 matrix into the rotation part of the transform. */
	public static void loadMatrix4(Matrix4f target, Matrix3f source) {
		target.setRotationScale(source);
	}

	/** Takes the rotation part of the transform into the 3x3 matrix. */
	public static void loadMatrix3(Matrix3f target, Matrix4f source) {
		source.getRotationScale(target);
	}

	// ---- spherical coordinates: longitude from the x axis towards y, latitude up to z

	/** Puts longitude (x) and latitude (y) of the direction into out. */
	public static void toSpherical(double x, double y, double z, PointD2 out) {
		double r = Math.sqrt(x * x + y * y + z * z);
		// atan2 keeps the quadrant, so longitude runs from -π to π.
		out.x = Math.atan2(y, x);
		// The zero vector gives latitude 0, and longitude atan2(0, 0) = 0. Example: (1, 1, √2) has
		// r = 2, with longitude and latitude both π/4.
		out.y = r == 0 ? 0 : Math.asin(z / r);
	}

	public static PointD2 sphericalOf(double x, double y, double z) {
		PointD2 result = new PointD2();
		toSpherical(x, y, z, result);
		return result;
	}

	/** Longitude and latitude of the point seen from the origin in the frame of the axes ex, ey, ez. */
	public static void toSphericalInFrame(double x, double y, double z, double ox, double oy, double oz, double exx,
			double exy, double exz, double eyx, double eyy, double eyz, double ezx, double ezy, double ezz, PointD2 out) {
		double dx = x - ox, dy = y - oy, dz = z - oz;
		// The offset from the origin is dotted with each axis. With unit, perpendicular axes these
		// are its coordinates in that frame.
		toSpherical(dx * exx + dy * exy + dz * exz, dx * eyx + dy * eyy + dz * eyz, dx * ezx + dy * ezy + dz * ezz, out);
	}

	/** The unit direction of the longitude and latitude. */
	public static void fromSpherical(double lon, double lat, Tuple3d out) {
		// This is the inverse of toSpherical for unit directions: latitude 0 and longitude π/2
		// give (0, 1, 0).
		out.set(Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat));
	}

	public static void sphericalToVector(double lon, double lat, Tuple3d out) {
		fromSpherical(lon, lat, out);
	}

	/** Longitude (x, moved by the offset) and latitude (y) of the point seen from the origin. */
	public static PointD2 projectToPlane(Tuple3d p, double lonOffset) {
		PointD2 result = sphericalOf(p.x, p.y, p.z);
		// The offset is added as it is, so the longitude can leave the range -π to π.
		result.x += lonOffset;
		return result;
	}

	public static PointD3 toCartesian(PointD2 lonLat) {
		PointD3 result = new PointD3();
		fromSpherical(lonLat.x, lonLat.y, result);
		return result;
	}

	/** The unit direction of the polar angle theta (from the z axis) and azimuth phi. */
	public static void directionFromAngles(double theta, double phi, Tuple3d out) {
		// Theta 0 gives the z axis (0, 0, 1), whatever phi is.
		out.set(Math.sin(theta) * Math.cos(phi), Math.sin(theta) * Math.sin(phi), Math.cos(theta));
	}

	public static void toDirection(double theta, double phi, Tuple3d out) {
		directionFromAngles(theta, phi, out);
	}

	// ---- text

	public static String formatMatrix(Matrix4d m) {
		return String.join("; ", formatRows(toArray(m)));
	}

	public static String describe(Matrix4f m) {
		Matrix4d d = new Matrix4d();
		d.set(m);
		return formatMatrix(d);
	}

	private static List<String> formatRows(double[] v) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 4; i++)
			rows.add(v[4 * i] + " " + v[4 * i + 1] + " " + v[4 * i + 2] + " " + v[4 * i + 3]);
		return rows;
	}

	/** The matrix as four lines "m<row> v0 v1 v2 v3", read back by {@link #parseInto}. */
	public static List<String> formatLines(Matrix4f m) {
		Matrix4d d = new Matrix4d();
		d.set(m);
		List<String> rows = formatRows(toArray(d));
		for (int i = 0; i < 4; i++)
			rows.set(i, ROW_KEYS[i] + " " + rows.get(i));
		return rows;
	}

	public static List<String> transformLines(Matrix4f m) {
		return formatLines(m);
	}

	/** Reads one line of {@link #formatLines}, split into words, into its row of the matrix. */
	public static void parseInto(String[] words, Matrix4f m) {
		int row = -1;
		// Rows can be read in any order; a row never read keeps its values.
		for (int i = 0; i < 4; i++)
			if (ROW_KEYS[i].equals(words[0].trim()))
				row = i;
		// Only the first four values after the key are read; further words are ignored. A value
		// that is not a number throws NumberFormatException.
		if (row < 0 || words.length < 5)
			throw new IllegalArgumentException("Not a matrix row: " + String.join(" ", words));
		for (int col = 0; col < 4; col++)
			m.setElement(row, col, Float.parseFloat(words[col + 1].trim()));
	}

	public static void parseTransform(String[] words, Matrix4f m) { parseInto(words, m); }
	public static void applyRow(String[] words, Matrix4f m) { parseInto(words, m); }

	// ---- binary

	/** Writes the header (when there is one) and the 16 values as floats, row by row. */
	public static void writeMatrix(Matrix4f m, DataOutputStream out, String encoding, String header) throws IOException {
		// No header is written for null or empty text, and the reader has to be told which was the
		// case.
		if (header != null && !header.isEmpty())
			out.writeUTF(header);
		// Then come 16 floats, 64 bytes.
		for (int i = 0; i < 16; i++)
			out.writeFloat(m.getElement(i / 4, i % 4));
	}

	public static void writeTransform(Matrix4f m, DataOutputStream out, String encoding, String header) throws IOException {
		writeMatrix(m, out, encoding, header);
	}

	/** Reads what {@link #writeMatrix} wrote; {@code withHeader} when a header was written. */
	public static Matrix4 readMatrix(DataInputStream in, boolean withHeader) throws IOException {
		// The header is read and dropped.
		if (withHeader)
			in.readUTF();
		Matrix4 m = new Matrix4();
		for (int i = 0; i < 16; i++)
			m.setElement(i / 4, i % 4, in.readFloat());
		return m;
	}

	public static Matrix4Store readTransform(DataInputStream in, boolean withHeader) throws IOException {
		Matrix4Store m = new Matrix4Store();
		m.set(readMatrix(in, withHeader));
		return m;
	}
}
