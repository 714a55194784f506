package unnamed;

import app.image.Bitmap;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

import java.awt.image.BufferedImage;

/**
 * Makes single cloud points: from computed positions (fitted normals, sampled depth pixels) with
 * a classification or a sample index.
 */
public class PointFactory {

	/** The classification of a point that is a normal: a sink takes it as the normal of its point. */
	public static final int NORMAL = 10;

	private PointFactory() {
	}

	/** A point of the given classification, opaque white. */
	public static Point2 of(final double x, final double y, final double z, final int classification) {
		final PointRecord p = new PointRecord();
		// 0xFFFFFFFF is opaque white in ARGB.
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
	 * Samples a pixel of a depth image (an equirectangular panorama around the origin, its distances
	 * packed as the sample type says) into a point, brought through the transform when one is given.
	 * The index of the pixel (row by row), or -1 when it lies outside the image or holds no sample.
	 */
	public static int samplePoint(final BufferedImage depthMap, final Matrix4Store transform, final int x, final int y,
			final Vec3d out, final SampleType type) {
		// Pixels outside the image return -1 before any sampling, so they never reach the bitmap.
		if (depthMap == null || x < 0 || y < 0 || x >= depthMap.getWidth() || y >= depthMap.getHeight())
			return -1;
		final PointD3 p = new PointD3();
		// A pixel that holds no sample also gives -1, and out is then left unchanged.
		if (!Bitmap.create(depthMap, type.getColorSpace()).sampleInto(transform, x, y, null, p))
			return -1;
		out.set(p);
		// The index counts row by row: pixel (3, 2) of a 100-wide image is 2 * 100 + 3 = 203.
		return y * depthMap.getWidth() + x;
	}

	/**
	 * The position of a point of the given classification, for sinks that take bare positions
	 * (the class is carried by the sink's own record, not by the position).
	 */
	public static PointF3 create(final float x, final float y, final float z, final int classification) {
		// The classification is not kept in the result; only the position is returned.
		return new PointF3(x, y, z);
	}
}
