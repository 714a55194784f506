package unnamed;

import java.nio.file.Path;

import app.math.Matrix4Store;

/** The transforms that take the coordinates read from a file into the world. */
final class Exporter2 {

	private Exporter2() {
	}

	/**
	 * The transform of the coordinates read from the file: scaled by the unit factor (file units to metres),
	 * then taken from the frame of the chosen type (the project's when the type has none) into the world.
	 */
	static Matrix4Store buildTransform(GroupSource source, Path file, ComboItem type, double factor, Settings project) {
		Matrix4Store m = TransformUtils.frameOf(type, project);
		Matrix4Store scale = new Matrix4Store();
		scale.setIdentity();
		scale.setScale(factor);
		// The scale is multiplied on the right of the frame, so a point is scaled before the frame
		// applies. For example, a factor of 0.001 turns millimetres into metres.
		m.mul(scale);
		Log.LOGGER.debug("import transform of " + file + " (" + (source == null ? "" : source.getLabel()) + "): " + m);
		return m;
	}
}
