package unnamed;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		// Zero or less falls back to the larger side over 1000. For example, 20 by 10 units gives
		// 0.02 units a pixel and a 1000 by 500 image.
		this.pixelSize = pixelSize > 0 ? pixelSize : Math.max(width, height) / 1000.0;
		this.mode = mode;
		this.transparent = transparent;
		this.fromBehind = fromBehind;
		this.depthTest = !drawAll;
		// A point covers at least one pixel.
		this.pointSize = Math.max(1, pointSize);
		// Rounded up so the whole width fits, and never under one pixel. Width 10 at 0.3 a pixel
		// gives 34 columns.
		int w = Math.max(1, (int) Math.ceil(width / this.pixelSize));
		int h = Math.max(1, (int) Math.ceil(height / this.pixelSize));
		this.image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// One depth per pixel, row by row, indexed as y * width + x, as in draw.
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
		// 0 is fully transparent. The other value is opaque white.
		int background = transparent ? 0 : 0xFFFFFFFF;
		for (int y = 0; y < getHeight(); y++)
			for (int x = 0; x < getWidth(); x++)
				image.setRGB(x, y, background);
		// Infinity means nothing has been drawn, so the first point at a pixel always passes the
		// depth test.
		Arrays.fill(depth, Double.POSITIVE_INFINITY);
	}

	/**
	 * Draws a point of the colour (packed RGB) at its place (in the coordinates of the canvas' project) on the image; {@code depthRange}
	 * (world units either side of the plane, 0 for none) leaves out the points farther off and sets the
	 * span the grey shading runs over. Tells whether the point showed.
	 */
	public boolean draw(PointD3 p, int rgb, double depthRange) {
		double u = profile.projectX(p), v = profile.projectY(p), w = profile.distanceTo(p);
		// Seen from behind, the image is mirrored left to right and depth changes sign. v stays as
		// it is.
		if (fromBehind) {
			u = -u;
			w = -w;
		}
		// With a range of 0 or less, no point is left out by depth.
		if (depthRange > 0 && Math.abs(w) > depthRange)
			return false;
		// The column of the point's centre, moved back half a square. With width 10, 0.1 a pixel,
		// u = 0 and size 3, columns 49 to 51 are drawn.
		int px = (int) Math.floor((u + width / 2) / pixelSize) - pointSize / 2;
		// v points up while image rows go down, so v is subtracted from half the height.
		int py = (int) Math.floor((height / 2 - v) / pixelSize) - pointSize / 2;
		// the viewer stands on the positive side of the normal: larger w is nearer
		double distance = -w;
		// The colour's alpha is forced opaque. The other modes ignore rgb.
		int color = mode == MODE_COLOR ? rgb | 0xFF000000 : shade(w, depthRange);
		boolean shown = false;
		// Clipped to the image, so a square at the edge draws only its part inside.
		for (int y = Math.max(0, py); y < Math.min(getHeight(), py + pointSize); y++)
			for (int x = Math.max(0, px); x < Math.min(getWidth(), px + pointSize); x++) {
				int i = y * getWidth() + x;
				// A tie keeps the earlier point. Without the depth test, later points always
				// overwrite.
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
		// w = range gives white (255), w = -range gives black, and w = 0 gives 128 (127.5
		// rounded). Depths beyond the range are clamped.
		int g = (int) Math.round(255 * Math.max(0, Math.min(1, (w + range) / (2 * range))));
		return 0xFF000000 | (g << 16) | (g << 8) | g;
	}

	/**
	 * The edge points of a rectangular opening seen in the image (centred on the frame's origin, at
	 * scale model units a pixel): along rays from the centre, the first pixel whose grey level crosses
	 * the threshold, searched out to the rectangle of the given size (centred on offset, none for null).
	 * They are added to points (a new list for null) as model points in the frame's plane.
	 */
	public static List<PointD3> traceRectangle(BufferedImage image, double scale, ExportProfile frame, int threshold,
			List<PointD3> points, app.math.PointD2 size, app.math.PointD2 offset) {
		List<PointD3> result = points != null ? points : new ArrayList<>();
		double cu = offset == null ? 0 : offset.x, cv = offset == null ? 0 : offset.y;
		for (int i = 0; i < TRACE_RAYS; i++) {
			// With 72 rays, one is cast every 5 degrees.
			double angle = 2 * Math.PI * i / TRACE_RAYS, c = Math.cos(angle), s = Math.sin(angle);
			// The distance along the ray to the rectangle's edge. A component near zero is ignored
			// to avoid dividing by it. For 4 by 2 at 45 degrees, min(2/0.707, 1/0.707) gives about
			// 1.41.
			double reach = Math.min(Math.abs(c) < 1e-9 ? Double.MAX_VALUE : 0.5 * size.x / Math.abs(c),
					Math.abs(s) < 1e-9 ? Double.MAX_VALUE : 0.5 * size.y / Math.abs(s));
			traceRay(image, scale, frame, threshold, cu, cv, c, s, reach, result);
		}
		return result;
	}

	/** As {@link #traceRectangle} for a round opening of the radius, on rays rays (the default number for 0 or less). */
	public static List<PointD3> traceCircle(BufferedImage image, double scale, ExportProfile frame, int threshold,
			List<PointD3> points, double radius, int rays) {
		List<PointD3> result = points != null ? points : new ArrayList<>();
		int n = rays > 0 ? rays : TRACE_RAYS;
		for (int i = 0; i < n; i++) {
			double angle = 2 * Math.PI * i / n;
			// Circles are always centred on the frame's origin and searched out to the radius.
			traceRay(image, scale, frame, threshold, 0, 0, Math.cos(angle), Math.sin(angle), radius, result);
		}
		return result;
	}

	private static final int TRACE_RAYS = 72;

	private static void traceRay(BufferedImage image, double scale, ExportProfile frame, int threshold, double cu,
			double cv, double c, double s, double reach, List<PointD3> result) {
		if (image == null || scale <= 0 || frame == null)
			return;
		int w = image.getWidth(), h = image.getHeight();
		Boolean inside = null;
		// Steps one pixel (scale model units) at a time, out to the reach.
		for (double t = 0; t <= reach; t += scale) {
			double u = cu + t * c, v = cv + t * s;
			// The image centre is the model origin, and v is flipped because rows go down.
			int px = (int) Math.round(u / scale + 0.5 * w), py = (int) Math.round(0.5 * h - v / scale);
			// A ray that leaves the image adds no point.
			if (px < 0 || py < 0 || px >= w || py >= h)
				return;
			int rgb = image.getRGB(px, py);
			// Brightness is the integer mean of the three channels. At or above the threshold
			// counts as bright.
			boolean bright = ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) / 3 >= threshold;
			// The first pixel sets which side counts as inside. The edge is the first pixel that
			// differs, and a ray with no change within reach adds nothing.
			if (inside == null)
				inside = bright;
			else if (bright != inside) {
				// The edge point lies in the frame's plane, at depth 0.
				result.add(frame.toWorld(u, v, 0.0));
				return;
			}
		}
	}
}
