package unnamed;

import app.math.Matrix4Store;
import app.math.PointF3;

/** An object placed in the scene by a transform that can be moved. */
public interface Translatable {

	/** The transform that places the object; null while it has none. */
	Matrix4Store getTransform();

	/**
	 * The transform that later getTransform calls return.
	 */
	void setTransform(Matrix4Store transform);

	/** Moves the object by the offset; tells whether it moved. */
	boolean translate(float x, float y, float z, boolean processRotate);

	/** Same as {@link #translate(float, float, float, boolean)}, with a double offset. */
	default boolean translate(double deltaX, double deltaY, double deltaZ, boolean processRotate) {
		// The offset is narrowed to float, so it keeps only about seven significant digits.
		return translate((float) deltaX, (float) deltaY, (float) deltaZ, processRotate);
	}

	/** The extent of the object under its transform. */
	PointF3 getBounds();

	/** Makes the transform node that places the object in a scene with the given options. */
	Matrix4Store createNode(Matrix4Store filterMode, ConfigStore offset, boolean invertY, boolean transform,
			boolean layer, boolean doTranslate);
}
