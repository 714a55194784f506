/*
 * Describes a picking ray as a start and end world point paired with start and end eye directions.
 * An instance is built either from two approximations or from a picture's screen positions.
 * Building from a picture unprojects the screen points according to the picture's projection mode,
 * and can then pass all four values through a model projection. transformed, toFrame, apply and
 * applyTo move the values into other coordinates, and applyTo renormalizes the directions.
 * getOrigin and getDirection expose the start pair as the ray, and a static helper maps a
 * direction to an equirectangular pixel.
 */
package unnamed;

import app.math.Approximable;
import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.Vec3d;
import annotations.CheckResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Projection {
	/**
	 * The pixel of a width x height equirectangular map that the direction (x, y, z) points at:
	 * the longitude runs along the width, the angle from +z down the height.
	 */
	public static PointD2 project(float x, float y, float z, int width, int height) {
		final double length = Math.sqrt(x * x + y * y + z * z);
		// A zero vector has no direction, so it maps to the centre of the map instead of dividing
		// by zero.
		if (length == 0) {
			return new PointD2(width / 2.0, height / 2.0);
		}
		// The direction need not be unit length: z is divided by the length, and the clamp to [-1,
		// 1] keeps acos defined despite rounding. For example, (1, 0, 0) on a 360 x 180 map gives
		// longitude 0 and polar angle pi/2, so pixel (180, 90), while +z lands on row 0.
		final double longitude = Math.atan2(y, x);
		final double polar = Math.acos(Math.max(-1.0, Math.min(1.0, z / length)));
		return new PointD2((longitude / (2 * Math.PI) + 0.5) * width, polar / Math.PI * height);
	}

	public PointD3 worldBounds() {
		return (startWorld != null && startEye != null) ? Geometry2.combine(
			startWorld, startEye) : null;
	}

	public PointD3 eyeBounds() {
		return (endWorld != null && endEye != null) ? Geometry2.combine(endWorld,
			endEye) : null;
	}

	public PointD3 startWorld = null;
	public PointD3 endWorld = null;
	public Vec3d startEye = null;
	public Vec3d endEye = null;

	/**
	 * Only the start pair is set here; the end pair stays null until it is assigned, as
	 * transformed does.
	 */
	public Projection(@NotNull Approximable world, @NotNull Approximable eye) {
		this.startWorld = world.getPoint();
		this.startEye = eye.getVector();
	}

	public Projection(@Nullable Picture ox, PointD2 endScreen, PointD2 startScreen,
		Project2 modelScreenProjection)
	{
		// With no picture every field stays null, and toFrame relies on this to get an empty
		// instance to fill.
		if(ox == null) return;
		init(ox, endScreen, startScreen, modelScreenProjection);
	}

	private void init(Picture ox, PointD2 endScreen, PointD2 startScreen,
		Project2 modelProjection)
	{
		switch (ox.getProjectionMode())
		{
		// In orthographic mode the rays are parallel, so one unprojected direction serves both
		// ends, and the screen points are unprojected to world positions.
		case ORTHOGRAPHIC:
			Vec3d direction = new Vec3d();
			Vec3d forward = new Vec3d();
			ox.unprojectRay(direction, new PointD3(), forward, null);
			// Begin and end share one eye direction in orthographic projection
			startEye = direction;
			this.endEye = direction;
			if (endScreen != null) {
				this.endWorld = ox.unproject((int) endScreen.x, (int) endScreen.y);
			}
			this.startWorld = ox.unproject((int) startScreen.x, (int) startScreen.y);
			break;
		// Otherwise both ends start at the picture's centre, and the screen points give the eye
		// direction for each end. A null endScreen leaves endEye null.
		default:
			if (endScreen != null) {
				endEye = ox.unproject((int) endScreen.x, (int) endScreen.y,
					(Project2) null);
			}
			startEye = ox.unproject((int) startScreen.x, (int) startScreen.y,
				(Project2) null);
			endWorld = ox.getCenter(null);
			startWorld = endWorld;
		}
		// An absent or disabled model projection leaves the values in picture coordinates.
		if (modelProjection != null && modelProjection.isEnabled()) {
			startWorld = Project2
				.transform(startWorld, modelProjection);
			endWorld = Project2.transform(endWorld,
				modelProjection);
			startEye = Project2.transform(startEye, modelProjection);
			endEye = Project2.transform(endEye, modelProjection);
		}
	}

	@CheckResult
	public Projection transformed(@Nullable Settings m) {
		// The start pair goes through the two-argument constructor, and the end pair is then set
		// on the result.
		final Projection p = new Projection( //
			Project2.transform(startWorld, m), //
			Project2.transform(startEye, m));
		p.endWorld = Project2.transform(endWorld, m);
		p.endEye = Project2.transform(endEye, m);
		return p;
	}

	/** The projection in the local coordinates of the frame (a copy). */
	@CheckResult
	public Projection toFrame(@NotNull Project2 frame) {
		// Each non-null field is copied first so that applying the transform changes only the
		// copy. Mapping by the frame's inverse takes world coordinates into the frame's local
		// ones.
		final Projection p = new Projection((Picture) null, null, null, null);
		p.startWorld = startWorld == null ? null : new PointD3(startWorld);
		p.endWorld = endWorld == null ? null : new PointD3(endWorld);
		p.startEye = startEye == null ? null : new Vec3d(startEye);
		p.endEye = endEye == null ? null : new Vec3d(endEye);
		p.applyTo(frame == null ? null : frame.getInverseTransform(false));
		return p;
	}

	public void apply(@Nullable Matrix4 m) {
		if (m != null)
			applyTo(new Matrix4Store(m));
	}

	/**
	 * Points and directions are transformed in place. Directions are renormalized afterwards,
	 * since a scaling matrix would otherwise change their length.
	 */
	public void applyTo(@Nullable Matrix4Store m) {
		if (m == null)
			return;
		if (startWorld != null)
			m.transform(startWorld);
		if (endWorld != null)
			m.transform(endWorld);
		if (startEye != null) {
			m.transform(startEye);
			startEye.normalize();
		}
		if (endEye != null) {
			m.transform(endEye);
			endEye.normalize();
		}
	}

	/** Where the picking ray starts, in world coordinates. */
	public PointD3 getOrigin() {
		return startWorld;
	}

	/** The direction of the picking ray. */
	public PointD3 getDirection() {
		// Returns a new point holding the direction's components, so callers cannot alter startEye
		// through it.
		return startEye == null ? null : new PointD3(startEye.x, startEye.y, startEye.z);
	}
}
