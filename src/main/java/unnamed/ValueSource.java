package unnamed;

import java.util.List;

/**
 * A flat outline lying in its own plane: the frame of the plane, the u, v of its points and what can be
 * read off them. Callers that hold it as a face of a mesh read it through the defaults below.
 */
public interface ValueSource {

	/** The frame of the outline's plane. */
	ExportProfile getHeader();

	/** The bounds of the outline in its frame. */
	BoundingBox2 getGeometry();

	boolean isReady();

	/** Whether the plane point (u, v) lies inside the outline. */
	boolean containsPoint(double u, double v);

	/** Distance of the plane point (u, v) to the outline; 0 inside. */
	double valueAtPoint(double u, double v);

	boolean hasValues();

	int count();

	/** The u of the point at index. */
	float valueAt(int index);

	/** The v of the point at index. */
	float slopeAt(int index);

	float angleAt(int index);

	float widthAt(int index);

	float heightAt(int index);

	float minimum();

	float maximum();

	float average();

	float deviation();

	List<Integer> indexList();

	default ExportProfile getFrame() {
		return getHeader();
	}

	/** The bounds of the outline, a box aligned with its frame (see {@link #getGeometry()}). */
	default BoundingBox2 getBounds() {
		return getGeometry();
	}

	default boolean isValid() {
		return isReady();
	}

	default int getVertexCount() {
		return count();
	}

	default float getCoordinateX(int index) {
		return valueAt(index);
	}

	default float getCoordinateY(int index) {
		return slopeAt(index);
	}

	default float getMinX() {
		return minimum();
	}

	default float getMaxX() {
		return maximum();
	}

	default float getMinY() {
		return isReady() ? (float) getGeometry().getMin().y : 0.0f;
	}

	default float getMaxY() {
		return isReady() ? (float) getGeometry().getMax().y : 0.0f;
	}

	/** Whether the point (x, y, z) of the frame's parent lies on the outline's plane (within tolerance) and inside it. */
	default boolean containsPoint(double x, double y, double z) {
		ExportProfile frame = getHeader();
		return isReady() && frame.distanceTo(x, y, z) <= Constants.EPSILON
				&& containsPoint(frame.projectU(x, y, z), frame.projectV(x, y, z));
	}

	/** Whether the point (x, y, z) lies within the tolerance of the outline's plane and inside the outline. */
	default boolean containsPoint(double x, double y, double z, double tolerance) {
		ExportProfile frame = getHeader();
		return isReady() && frame.distanceTo(x, y, z) <= tolerance
				&& containsPoint(frame.projectU(x, y, z), frame.projectV(x, y, z));
	}

	/** Distance of the point (x, y, z) to the outline: in its plane and off it. */
	default double distanceTo(double x, double y, double z) {
		if (!isReady())
			return Double.POSITIVE_INFINITY;
		ExportProfile frame = getHeader();
		double inPlane = valueAtPoint(frame.projectU(x, y, z), frame.projectV(x, y, z));
		return Math.hypot(inPlane, frame.distanceTo(x, y, z));
	}

	default double distance(double x, double y, double z) {
		return distanceTo(x, y, z);
	}
}
