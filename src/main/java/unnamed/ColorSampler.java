package unnamed;

import app.image.PointQuality;
import app.image.ColorSpace;

/**
 * Encodes a distance as the colour of a pixel of a range image: the distance in millimetres fills the 24
 * colour bits; in a colour space with alpha the alpha byte holds the quality class of the point, otherwise
 * it is opaque. A distance too long for 24 bits needs more than one sample and cannot be stored.
 */
public class ColorSampler {
	/** Distances are stored in millimetres. */
	private static final double UNITS_PER_METRE = 1000.0;
	private static final int COLOR_BITS = 24;
	private static final int COLOR_MASK = (1 << COLOR_BITS) - 1;

	private final long units;

	public ColorSampler(ColorSpace colorSpace, float distance) {
		// Metres rounded to whole millimetres; negative distances become 0. Example: 2.5 m gives
		// 2500.
		this.units = Math.max(0L, Math.round(distance * UNITS_PER_METRE));
	}

	/** Number of 24-bit samples the distance needs. */
	public int count() {
		int count = 1;
		// One sample holds up to 16,777,215 mm; 20 km (20,000,000 mm) needs 2.
		for (long rest = units >>> COLOR_BITS; rest > 0; rest >>>= COLOR_BITS) count++;
		return count;
	}

	/**
	 * The pixel value at a position inside the pixel (0..1 each way, 0.5 is its centre); positions outside
	 * the pixel give 0, meaning no value.
	 */
	public int sample(double u, double v, ColorSpace space, PointQuality quality) {
		if (u < 0 || u > 1 || v < 0 || v > 1) return 0;
		// The quality's ordinal becomes the alpha byte, so reordering PointQuality changes stored
		// pixels.
		int alpha = space.hasAlpha() && quality != null ? quality.ordinal() : 0xFF;
		// Only the low 24 bits are kept. Example: 2500 mm, opaque, gives 0xFF0009C4.
		return alpha << COLOR_BITS | (int) (units & COLOR_MASK);
	}

	/** The opaque pixel value for a distance at pixel (x, y) of a width x height image; 0 outside it. */
	public static int sampleAt(ColorSpace space, double distance, double x, double y, int width, int height) {
		if (x < 0 || y < 0 || x >= width || y >= height) return 0;
		ColorSampler sampler = new ColorSampler(space, (float) distance);
		// A distance too long for one sample gives 0, the same as a position outside the image.
		if (sampler.count() > 1) return 0;
		return sampler.sample(0.5, 0.5, space, null);
	}
}
