package unnamed;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

/** Carries points and directions from the coordinates of one project into those of another. */
public final class SettingsConverter {

	private SettingsConverter() {
	}

	/** The point, given in the coordinates of {@code from}, in those of {@code to}. */
	public static PointD3 convert(PointD3 point, Project2 from, Project2 to) {
		return Session2.transform(point, from, to);
	}

	/** The direction, given in the coordinates of {@code from}, in those of {@code to} (turned, not moved). */
	public static Vec3d convert(Vec3d direction, Project2 from, Project2 to) {
		if (direction == null)
			return null;
		// The direction is copied so the caller's vector is not changed. Without a transform, an
		// unchanged copy is returned.
		Vec3d v = new Vec3d(direction);
		Matrix4Store m = Session2.getTransform(from, to);
		if (m != null)
			m.transform(v);
		return v;
	}
}
