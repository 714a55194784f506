package unnamed;

import java.awt.Color;

import app.image.PointQuality;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3f;

/**
 * One point of a point cloud: a position with colour, classification, kind, source and extra
 * values. Record types name some values differently (classification or flags, source id or
 * index); each pair of such accessors defaults to the other, so an implementation overrides one
 * of each pair.
 */
public interface Point2 {

	double getX();

	double getY();

	double getZ();

	/** Packed ARGB colour. */
	int getColor();

	/** Alpha from 0 to 1. */
	float getAlpha();

	/** Alpha from 0 to 255. */
	int getAlphaValue();

	/**
	 * Each pair defaults to the other. An implementation that overrides neither recurses until a
	 * StackOverflowError.
	 */
	default int getClassification() {
		return getFlags();
	}

	default int getFlags() {
		return getClassification();
	}

	/** Whether the point carries any of the given flag bits. */
	default boolean hasFlag(final int mask) {
		// This is true when any bit of the mask is set, not only when all of them are.
		return (getFlags() & mask) != 0;
	}

	default PointQuality getKind() {
		return getFormat();
	}

	default PointQuality getFormat() {
		return getKind();
	}

	default int getSourceId() {
		return getIndex();
	}

	default int getIndex() {
		return getSourceId();
	}

	default long getExtra(final int i) {
		return getLong(i);
	}

	default long getLong(final int i) {
		return getExtra(i);
	}

	default long[] getExtraValues() {
		return getLongs();
	}

	default long[] getLongs() {
		return getExtraValues();
	}

	/** A copy moved into the flipped (export) axes. */
	default Point2 copyTransformed() {
		// This is the same pairing as the accessors above, so one of copyTransformed and
		// copyTransformB must be overridden.
		return copyTransformB();
	}

	default Point2 copyTransformB() {
		return copyTransformed();
	}

	/** A copy moved back from the flipped axes. */
	default Point2 copyInverseTransformed() {
		// One of copyInverseTransformed and copyTransformA must be overridden, or the two call
		// each other forever.
		return copyTransformA();
	}

	default Point2 copyTransformA() {
		return copyInverseTransformed();
	}

	/** Records without a measured intensity report their opacity. */
	default float getIntensity() {
		return getAlpha();
	}

	default int getSmoothing() {
		return getClassification();
	}

	default int getBaseColor() {
		return getColor();
	}

	default int getRgb() {
		return getColor();
	}

	default Color getMaterial() {
		// The true flag keeps the alpha byte of the packed ARGB value.
		return new Color(getColor(), true);
	}

	/** Whether the point is of the kind (a {@link RecordKind} classification). */
	default boolean hasKind(final int kind) {
		// This compares the whole classification exactly, unlike the bit test in hasFlag.
		return getClassification() == kind;
	}

	default int getItemId() {
		return getSourceId();
	}

	default String getKey() {
		return String.valueOf(getSourceId());
	}

	default String getDescription() {
		return getKind() + " #" + getSourceId() + " (" + getClassification() + ")";
	}

	/** No normal is stored with a plain record. */
	default Vec3f getNormal() {
		return null;
	}

	/** Display size of the point; a plain record is drawn one unit large. */
	default float getSize() {
		return 1f;
	}

	/** The normal packed as three signed 10-bit values (x lowest), 0 without a normal. */
	default int getPackedNormal() {
		final Vec3f n = getNormal();
		if (n == null)
			return 0;
		// Each component is scaled by 511 and kept in 10 bits in two's complement: 1 gives 0x1FF
		// and -1 gives 0x201. Values beyond plus or minus 1 wrap within their 10 bits.
		return (Math.round(n.x * 511) & 0x3ff) | (Math.round(n.y * 511) & 0x3ff) << 10
				| (Math.round(n.z * 511) & 0x3ff) << 20;
	}

	/** Extra attribute {@code i} of the point. */
	default long getAttribute(final int i) {
		return getExtra(i);
	}

	default PointF3 getPosition() {
		// The cast to float drops digits from large coordinates, and asPoint keeps the doubles.
		return new PointF3((float) getX(), (float) getY(), (float) getZ());
	}

	default PointF3 getPointF() {
		return getPosition();
	}

	default float getFloatX() {
		return (float) getX();
	}

	default float getFloatY() {
		return (float) getY();
	}

	default float getFloatZ() {
		return (float) getZ();
	}

	default PointD3 asPoint() {
		return new PointD3(getX(), getY(), getZ());
	}

	default PointD3 asPoint3() {
		return asPoint();
	}

	default PointD3 toPoint() {
		return asPoint();
	}

	default PointD3 getPoint() {
		return asPoint();
	}

	default PointD3 getLocation() {
		return asPoint();
	}

	default PointD3 getShape() {
		return asPoint();
	}

	default double getOriginX() {
		return getX();
	}

	default double getOriginY() {
		return getY();
	}

	default double getOriginZ() {
		return getZ();
	}

	default double xValue() {
		return getX();
	}

	default double yValue() {
		return getY();
	}

	default double zValue() {
		return getZ();
	}
}
