package unnamed;

import app.math.PointF3;

/**
 * Makes single cloud points: from computed positions (fitted normals, sampled depth pixels) with
 * a classification or a sample index.
 */
public class PointFactory {

	private PointFactory() {
	}

	/** A point of the given classification, opaque white. */
	public static Point2 of(final double x, final double y, final double z, final int classification) {
		final PointRecord p = new PointRecord();
		p.addPointStyled((float) x, (float) y, (float) z, 0xFFFFFFFF, classification);
		return p;
	}

	/** A point sampled from an image, remembering the index of its sample as its source. */
	public static Point2 point(final double x, final double y, final double z, final int sampleIndex) {
		final PointRecord p = new PointRecord();
		p.addPointColored((float) x, (float) y, (float) z, 0xFFFFFFFF);
		p.setPrimitiveType(sampleIndex);
		return p;
	}

	/**
	 * The position of a point of the given classification, for sinks that take bare positions
	 * (the class is carried by the sink's own record, not by the position).
	 */
	public static PointF3 create(final float x, final float y, final float z, final int classification) {
		return new PointF3(x, y, z);
	}
}
