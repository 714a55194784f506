package unnamed;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import app.math.PointD3;

/**
 * An image of what lies about a plane, seen square on along the plane's normal (a parallel
 * projection): {@code width} by {@code height} world units centred on the placement's origin, its
 * x axis to the right and its y axis up, at {@code pixelSize} world units a pixel. Points are drawn
 * as squares of {@code pointSize} pixels, the one nearest the viewer winning where they overlap
 * unless the depth test is off.
 */
public class Canvas2 {

	/** The mode drawing points in their own colours; the other modes shade them grey by depth. */
	public static final int MODE_COLOR = 0;

	private final ExportProfile profile;
	private final Settings settings;
	private final double width, height, pixelSize;
	private final int mode, pointSize;
	private final boolean transparent, fromBehind, depthTest;
	private final BufferedImage image;
	private final double[] depth;

	/**
	 * @param transparent the background stays transparent, else it is white
	 * @param fromBehind  the plane is seen from behind its normal (the image is mirrored)
	 * @param drawAll     points are drawn in the order they come, without the depth test
	 */
	public Canvas2(ExportProfile profile, Settings settings, double width, double height, double pixelSize, int mode,
			boolean transparent, boolean fromBehind, boolean drawAll, int pointSize) {
		this.profile = profile;
		this.settings = settings;
		this.width = width;
		this.height = height;
		this.pixelSize = pixelSize > 0 ? pixelSize : Math.max(width, height) / 1000.0;
		this.mode = mode;
		this.transparent = transparent;
		this.fromBehind = fromBehind;
		this.depthTest = !drawAll;
		this.pointSize = Math.max(1, pointSize);
		int w = Math.max(1, (int) Math.ceil(width / this.pixelSize));
		int h = Math.max(1, (int) Math.ceil(height / this.pixelSize));
		this.image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		this.depth = new double[w * h];
		clear();
	}

	public ExportProfile getProfile() {
		return profile;
	}

	/** The project the canvas' placement is given in. */
	public Settings getSettings() {
		return settings;
	}

	public BufferedImage getImage() {
		return image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/** Empties the image: the background and no depth drawn. */
	public void clear() {
		int background = transparent ? 0 : 0xFFFFFFFF;
		for (int y = 0; y < getHeight(); y++)
			for (int x = 0; x < getWidth(); x++)
				image.setRGB(x, y, background);
		Arrays.fill(depth, Double.POSITIVE_INFINITY);
	}

	/**
	 * Draws a point of the colour (packed RGB) at its place (in the coordinates of the canvas' project) on the image; {@code depthRange}
	 * (world units either side of the plane, 0 for none) leaves out the points farther off and sets the
	 * span the grey shading runs over. Tells whether the point showed.
	 */
	public boolean draw(PointD3 p, int rgb, double depthRange) {
		double u = profile.projectX(p), v = profile.projectY(p), w = profile.distanceTo(p);
		if (fromBehind) {
			u = -u;
			w = -w;
		}
		if (depthRange > 0 && Math.abs(w) > depthRange)
			return false;
		int px = (int) Math.floor((u + width / 2) / pixelSize) - pointSize / 2;
		int py = (int) Math.floor((height / 2 - v) / pixelSize) - pointSize / 2;
		// the viewer stands on the positive side of the normal: larger w is nearer
		double distance = -w;
		int color = mode == MODE_COLOR ? rgb | 0xFF000000 : shade(w, depthRange);
		boolean shown = false;
		for (int y = Math.max(0, py); y < Math.min(getHeight(), py + pointSize); y++)
			for (int x = Math.max(0, px); x < Math.min(getWidth(), px + pointSize); x++) {
				int i = y * getWidth() + x;
				if (depthTest && distance >= depth[i])
					continue;
				depth[i] = distance;
				image.setRGB(x, y, color);
				shown = true;
			}
		return shown;
	}

	/** Grey from black (far) to white (near) over the depth range (a metre without one). */
	private static int shade(double w, double depthRange) {
		double range = depthRange > 0 ? depthRange : 1.0;
		int g = (int) Math.round(255 * Math.max(0, Math.min(1, (w + range) / (2 * range))));
		return 0xFF000000 | (g << 16) | (g << 8) | g;
	}
}
