package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.function.DoubleConsumer;

/**
 * Turns the pixels of a scan (colour or intensity, with their visibility) into its panorama image and
 * writes it into a folder, with its mask and a thumbnail when asked.
 */
public class ImageRenderer {

	public ImageRenderer() {
	}

	/**
	 * Renders the scan and writes it as dir/name plus the format's extension.
	 *
	 * @param progress    told the part done (0 to 1) row by row
	 * @param yaw         turn of the panorama (radians), added to the scan's start angle: the image starts at that angle
	 * @param pitch       vertical shift of the panorama (radians)
	 * @param background  colour of the pixels the scan did not see; null leaves them transparent
	 * @param gamma       gamma applied to the colours; 0 or less keeps them
	 * @param gridSize    the scan's pixels per grid cell: the thumbnail is one pixel a cell
	 * @param startAngle  angle of the scan's first column (radians)
	 * @param mirror      mirrors the image left to right
	 * @param border      rows left empty at the top and bottom
	 * @param color       colours from the scan's colour values, else grey from its intensities
	 * @param writeMask   also writes the visibility as name_mask.png
	 * @param alpha       opacity of the seen pixels
	 * @param thumbnail   also makes (scan.thumbnail) and writes name_thumb with the format
	 * @param format      the image format; null for PNG
	 * @return the image (also kept in scan.image), null when the scan has no pixels or the file cannot be written
	 */
	public static BufferedImage render(DoubleConsumer progress, double yaw, double pitch, Color background, float gamma,
			ScanData scan, int gridSize, double startAngle, Path dir, String name, boolean mirror, int border,
			boolean color, boolean writeMask, int alpha, boolean thumbnail, ImageFormat format) {
		if (scan == null || scan.width <= 0 || scan.height <= 0)
			return null;
		int w = scan.width, h = scan.height;
		ImageFormat type = format != null ? format : ImageFormat.PNG;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		BufferedImage mask = writeMask ? new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY) : null;
		// Yaw as a share of a full turn gives whole columns. Example: w 3600 and yaw π/2 give a
		// shift of 900.
		int shiftX = (int) Math.round(yaw / (2 * Math.PI) * w);
		// Pitch over π spans the full height. Example: h 1800 and pitch 0.1 give round(57.3),
		// which is 57 rows.
		int shiftY = (int) Math.round(pitch / Math.PI * h);
		// getRGB keeps the background's own alpha; 0 is fully transparent.
		int empty = background != null ? background.getRGB() : 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// floorMod keeps sx in 0..w-1 even for a negative shift. The mirror is applied
				// before the shift.
				int sx = Math.floorMod((mirror ? w - 1 - x : x) + shiftX, w);
				// Rows are not wrapped. Rows shifted past the top or bottom show as empty.
				int sy = y - shiftY;
				int i = sx + w * sy;
				// The && order matters: scan.visible[i] is only read once sy is in range, so i
				// never points outside the scan.
				boolean seen = y >= border && y < h - border && sy >= 0 && sy < h
						&& (scan.visible == null || scan.visible[i]);
				int rgb = empty;
				if (seen) {
					// Colour takes the low 24 bits of the offsets; otherwise the mask byte becomes
					// grey, and black without a mask.
					int c = color && scan.offsets != null ? scan.offsets[i] & 0xFFFFFF
							: gray(scan.mask != null ? scan.mask[i] & 0xFF : 0);
					// Only the low 8 bits of alpha are used, and gamma changes the colour channels
					// only.
					rgb = (alpha & 0xFF) << 24 | (gamma > 0 ? gamma(c, gamma) : c);
				}
				img.setRGB(x, y, rgb);
				if (mask != null)
					mask.setRGB(x, y, seen ? 0xFFFFFF : 0);
			}
			if (progress != null)
				progress.accept((y + 1) / (double) h);
		}
		// Kept in the scan even when a file below fails to be written.
		scan.image = img;
		boolean done = ColorUtil.writeImage(img, dir.resolve(type.toFileName(name)), type);
		// &= lets any failed write make the result null, but files written before it stay on disk.
		if (mask != null)
			done &= ColorUtil.writeImage(mask, dir.resolve(ImageFormat.PNG.toFileName(name + "_mask")), ImageFormat.PNG);
		if (thumbnail) {
			// A gridSize below 1 counts as 1. Example: w 3600 with gridSize 8 gives a thumbnail
			// 450 pixels wide.
			int cell = Math.max(1, gridSize);
			scan.thumbnail = ColorUtil.resize(img, Math.max(1, w / cell), Math.max(1, h / cell));
			done &= ColorUtil.writeImage(scan.thumbnail, dir.resolve(type.toFileName(name + "_thumb")), type);
		}
		if (!done)
			Log.LOGGER.error("cannot write the image of " + name + " into " + dir);
		return done ? img : null;
	}

	private static int gray(int v) {
		return v << 16 | v << 8 | v;
	}

	private static int gamma(int rgb, float gamma) {
		// out = 255·(c/255)^(1/gamma). Example: gamma 2.2 turns 128 into 186, so values above 1
		// brighten the mid tones.
		int r = (int) Math.round(255 * Math.pow(((rgb >> 16) & 0xFF) / 255.0, 1 / gamma));
		int g = (int) Math.round(255 * Math.pow(((rgb >> 8) & 0xFF) / 255.0, 1 / gamma));
		int b = (int) Math.round(255 * Math.pow((rgb & 0xFF) / 255.0, 1 / gamma));
		return r << 16 | g << 8 | b;
	}
}
