package unnamed;

import app.math.Matrix4Store;
import app.math.Vec3d;

/** Turns the scale factors entered along the axes of a unit choice into factors along the project's axes. */
final class ScaleConversion {

	private ScaleConversion() {
	}

	/**
	 * The scale vector given along the axes of the unit choice, along those of the project: the choice's frame
	 * then the project's inverse transform (an axis may come out negative when the axes are turned).
	 */
	static Vec3d convert(Vec3d scale, LeafItem unit, Settings settings) {
		Matrix4Store toProject = TransformUtils.frameOf(null, settings);
		// Order matters: the inverse of the project's frame is taken first and then multiplied by
		// the unit's frame. The vector goes from the unit's axes to the world and then into the
		// project's axes.
		toProject.invert();
		toProject.mul(TransformUtils.frameOf(unit, settings));
		Vec3d result = new Vec3d(scale);
		toProject.transform(result);
		return result;
	}
}
