package unnamed;

import java.util.Date;

import app.math.PointD3;
import app.math.Vec3d;

/**
 * A cylinder cut where a tube meets a plane: its position (the centre of its base), its axis and
 * the direction of its x axis across, its length and its radius, or two radii for a tapered one.
 */
public class CylinderBody extends Element4 {

	private PointD3 position = new PointD3();
	private Vec3d axis = new Vec3d(0, 0, 1), across = new Vec3d(1, 0, 0);
	private double length, topRadius, bottomRadius;

	public CylinderBody(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	/** Puts the base centre at the point, given in the coordinates of the settings' project. */
	public void setPosition(PointD3 point, Settings from, boolean notify) {
		position = SettingsConverter.convert(point, from, getOwnSettings());
		setModified(new Date(), notify);
	}

	public void setLength(double length, boolean notify) {
		this.length = length;
		setModified(new Date(), notify);
	}

	/** Gives both ends the radius. */
	public void setRadius(double radius, boolean notify) {
		topRadius = bottomRadius = radius;
		setModified(new Date(), notify);
	}

	/** Gives the ends their own radii: the top one at the far end of the axis. */
	public void setRadii(double top, double bottom) {
		// Sets no modified date and sends no notice.
		topRadius = top;
		bottomRadius = bottom;
	}

	/** Sets the direction across (x) and the axis (z); both are made unit length. */
	public void setOrientation(double xx, double xy, double xz, double zx, double zy, double zz) {
		across = new Vec3d(xx, xy, xz);
		axis = new Vec3d(zx, zy, zz);
		// A zero vector is left as it is, not divided by its zero length.
		if (across.lengthSquared() > 0)
			across.normalize();
		if (axis.lengthSquared() > 0)
			axis.normalize();
	}

	/** Distance from the point outside the cylinder, 0 inside. */
	@Override
	public double distance(double x, double y, double z) {
		// With a unit axis, h is the height along the axis and radial the part of d across it.
		// Base at the origin, axis z, length 2, radius 1: point (3, 0, 3) has h = 3, out = 2,
		// beyond = 1, distance sqrt(5).
		Vec3d d = new Vec3d(x - position.x, y - position.y, z - position.z);
		double h = d.dot(axis);
		// A zero length takes the bottom radius everywhere and avoids dividing by zero.
		double t = length > 0 ? Math.max(0, Math.min(1, h / length)) : 0;
		double r = bottomRadius + t * (topRadius - bottomRadius);
		Vec3d radial = new Vec3d(axis);
		radial.scale(h);
		radial.sub(d, radial);
		double out = Math.max(0, radial.length() - r);
		double beyond = h < 0 ? -h : Math.max(0, h - length);
		return Math.sqrt(out * out + beyond * beyond);
	}

	@Override
	public void initialize() {
		refreshGeometry();
	}

	/** Builds the cylinder's geometry once its parameters are set. */
	public void finish() {
		initialize();
	}
}
