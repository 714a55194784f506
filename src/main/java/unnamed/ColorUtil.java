package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FilenameUtils;
import org.jogamp.vecmath.Point3i;

import app.image.AccessMode;
import nu.pattern.OpenCV;

/**
 * Packed ARGB colors and images: reading, writing, scaling and converting. Reading and writing
 * log their failures and give null or false instead of throwing.
 */
public final class ColorUtil {

	/**
	 * One flag shared by the whole program.
	 */
	private static boolean flag;

	private ColorUtil() {
	}

	public static boolean isFlagSet() {
		return flag;
	}

	public static void setFlag(boolean value) {
		flag = value;
	}

	/** Loads the OpenCV native library, once, before OpenCV is used. */
	public static synchronized void prepare() {
		// Synchronized so that two threads don't load the library at the same time.
		OpenCV.loadLocally();
	}

	// ---- packed colors

	public static int pack(int r, int g, int b, int a) {
		// Each channel is cut to 8 bits: pack(255, 0, 0, 255) gives 0xFFFF0000, and 256 gives 0.
		return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
	}

	public static int fromRgba(int r, int g, int b, int a) {
		return pack(r, g, b, a);
	}

	/**
	 * The material lit by a directional light: an ambient part plus the diffuse part of the light on the
	 * surface (either side), and a white highlight where the light mirrors towards the viewer along the ray.
	 * Without a normal or light the material stays as it is.
	 */
	public static Color shade(Color material, app.math.Vec3d normal, app.math.Vec3d light, app.math.Vec3d ray) {
		if (material == null)
			return Color.BLACK;
		if (normal == null || light == null || normal.length() == 0 || light.length() == 0)
			return material;
		app.math.Vec3d n = new app.math.Vec3d(normal), l = new app.math.Vec3d(light);
		n.normalize();
		l.normalize();
		double ndl = n.dot(l);
		// The absolute value lights both sides of the surface alike.
		double diffuse = Math.abs(ndl);
		double specular = 0;
		if (ray != null && ray.length() > 0) {
			app.math.Vec3d r = new app.math.Vec3d(ray);
			r.normalize();
			// the light mirrored on the surface, against the viewing ray
			app.math.Vec3d m = new app.math.Vec3d(l.x - 2 * ndl * n.x, l.y - 2 * ndl * n.y, l.z - 2 * ndl * n.z);
			// The exponent 20 narrows the highlight and 0.3 caps its strength; the minus turns the
			// viewing ray back towards the viewer.
			specular = Math.pow(Math.max(0, -m.dot(r)), 20) * 0.3;
		}
		// From 0.25 (ambient only) to 1 (fully lit). Example: red 200 with diffuse 0.5 and no
		// highlight gives 125.
		double k = 0.25 + 0.75 * diffuse;
		// Capped at 255; the cast truncates.
		int red = (int) Math.min(255, material.getRed() * k + 255 * specular);
		int green = (int) Math.min(255, material.getGreen() * k + 255 * specular);
		int blue = (int) Math.min(255, material.getBlue() * k + 255 * specular);
		return new Color(red, green, blue, material.getAlpha());
	}

	/** The grey level (0 to 255) of a color. */
	public static int rgb(int r, int g, int b) {
		return toGray(r, g, b);
	}

	public static int getChannel(int color, ColorChannel channel) {
		// >>> binds tighter than &, so the channel is shifted down and then masked. Example:
		// 0x80FF0000 with RED gives 0xFF.
		return color >>> channel.getShift() & 0xFF;
	}

	/** The color with one channel replaced by the value (0 to 255). */
	public static int withChannel(int color, ColorChannel channel, int value) {
		int shift = channel.getShift();
		// Example: 0xFF112233 with GREEN set to 0xAA gives 0xFF11AA33.
		return color & ~(0xFF << shift) | (value & 0xFF) << shift;
	}

	public static int blendChannel(int color, ColorChannel channel, int value) {
		return withChannel(color, channel, value);
	}

	public static int getAlpha(Color color) {
		return color.getAlpha();
	}

	/** The brightness (0 to 255) of a color as the eye sees it. */
	public static int toGray(int r, int g, int b) {
		// Example: white gives 255, pure red 255 gives 76.
		return (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
	}

	public static int level(int r, int g, int b) {
		return toGray(r, g, b);
	}

	public static int intensity(int rgb) {
		return toGray(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
	}

	/** The palette's color for the brightness of the color. */
	public static int mapColor(int rgb, int[] palette) {
		// Example: with four palette colours, brightness 255 picks index 3 and 128 picks index 1
		// (128 * 3 / 255).
		return palette.length == 0 ? rgb : palette[intensity(rgb) * (palette.length - 1) / 255];
	}

	// ---- images in memory

	public static BufferedImage createFilledImage(int argb, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, argb);
		return image;
	}

	/** A copy of a part of the image (not sharing its pixels). */
	public static BufferedImage subImage(BufferedImage image, int x, int y, int width, int height) {
		// getSubimage shares the source's pixels; the copy detaches them. Type 0 (custom) can't be
		// used to create an image, so ARGB is used instead.
		return copy(image.getSubimage(x, y, width, height), image.getType() == 0 ? BufferedImage.TYPE_INT_ARGB : image.getType());
	}

	/** A copy of the image mirrored left to right (for wrapping the edges of a panorama). */
	public static BufferedImage flip(BufferedImage image) {
		int w = image.getWidth(), h = image.getHeight();
		BufferedImage result = new BufferedImage(w, h, image.getType() == 0 ? BufferedImage.TYPE_INT_ARGB : image.getType());
		Graphics2D g = result.createGraphics();
		// Drawing from x = w with a negative width mirrors the image.
		g.drawImage(image, w, 0, -w, h, null);
		g.dispose();
		return result;
	}

	/** The pixels of the whole image in the layout of its raster (for Raster.setDataElements). */
	public static Object getPixelData(BufferedImage image) {
		// The array type follows the raster: int[] for the INT image types, byte[] for byte-based
		// ones.
		return image.getRaster().getDataElements(0, 0, image.getWidth(), image.getHeight(), null);
	}

	/**
	 * The image drawn smoothly into width by height pixels, leaving a border of padding pixels on every side
	 * (transparent, or black for an opaque image); without padding the image is only resized.
	 */
	public static BufferedImage resizeWithPadding(BufferedImage image, int width, int height, int padding) {
		if (padding <= 0)
			return resize(image, width, height);
		// A new image starts with all pixels zero, which gives the transparent or black border.
		BufferedImage result = new BufferedImage(width, height, image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		// Example: width 100 with padding 10 draws the image 80 wide; at least 1 keeps it drawable
		// when the padding is larger.
		g.drawImage(image, padding, padding, Math.max(1, width - 2 * padding), Math.max(1, height - 2 * padding), null);
		g.dispose();
		return result;
	}

	/** The image as TYPE_INT_ARGB. */
	public static BufferedImage convert(BufferedImage image) {
		// Returns the same instance when it is already ARGB, so changing the result may change the
		// input.
		return image.getType() == BufferedImage.TYPE_INT_ARGB ? image : copy(image, BufferedImage.TYPE_INT_ARGB);
	}

	/** The image in the type that screens draw fastest (opaque RGB unless it has alpha). */
	public static BufferedImage toDisplayImage(BufferedImage image) {
		int type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		// Also returns the same instance when the type already matches.
		return image.getType() == type ? image : copy(image, type);
	}

	private static BufferedImage copy(Image image, int type) {
		BufferedImage result = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}

	/** The image drawn smoothly at the given size. */
	public static BufferedImage renderImage(Image image, int width, int height) {
		// Always ARGB, whatever the source type.
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return result;
	}

	public static BufferedImage resize(BufferedImage image, int width, int height) {
		return renderImage(image, width, height);
	}

	public static BufferedImage scale(BufferedImage image, int width, int height) {
		return renderImage(image, width, height);
	}

	public static BufferedImage scale(BufferedImage image, Dimension size) {
		return renderImage(image, size.width, size.height);
	}

	/** A copy of the image without its alpha channel, laid on white (for formats such as JPEG). */
	public static BufferedImage stripAlpha(BufferedImage image) {
		if (image == null || !image.getColorModel().hasAlpha())
			return image;
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		// Filled white first so that transparent pixels come out white rather than black.
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}

	/** A gray copy of the image (luminance of each pixel); with keepAlpha the pixels keep their alpha. */
	public static BufferedImage toGrayscale(BufferedImage image, boolean keepAlpha) {
		if (image == null)
			return null;
		int w = image.getWidth(), h = image.getHeight();
		BufferedImage result = new BufferedImage(w, h, keepAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int argb = image.getRGB(x, y);
				int l = toGray((argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff);
				// >>> keeps the alpha in 0 to 255.
				int a = keepAlpha ? (argb >>> 24) : 0xff;
				result.setRGB(x, y, (a << 24) | (l << 16) | (l << 8) | l);
			}
		}
		return result;
	}

	/** The largest size of the image's proportions that fits into the area. */
	public static Dimension fitToSize(int width, int height, Dimension area) {
		// Example: 400 x 200 into 100 x 100 scales by 0.25 and gives 100 x 50.
		double f = Math.min(area.width / (double) width, area.height / (double) height);
		return new Dimension((int) Math.round(width * f), (int) Math.round(height * f));
	}

	// ---- reading

	public static BufferedImage read(File file) {
		try {
			// ImageIO.read gives null, without an exception, when no reader knows the format.
			return ImageIO.read(file);
		} catch (IOException | RuntimeException e) {
			Log.LOGGER.error("Cannot read image " + file + ": " + e);
			return null;
		}
	}

	public static BufferedImage read(Path path) {
		return read(path.toFile());
	}

	public static BufferedImage read(String path) {
		return read(new File(path));
	}

	/** Reads an image from a file, a URL or a class-path resource. */
	public static BufferedImage readImage(String location) {
		File file = new File(location);
		// An existing file wins over a resource or URL of the same name.
		if (file.exists())
			return read(file);
		try {
			// Resource names are made absolute so that they resolve from the class-path root, not
			// from this class's package.
			URL url = location.contains(":/") ? new URL(location) : ColorUtil.class.getResource(location.startsWith("/") ? location : "/" + location);
			return url == null ? null : ImageIO.read(url);
		} catch (IOException | RuntimeException e) {
			Log.LOGGER.error("Cannot read image " + location + ": " + e);
			return null;
		}
	}

	public static BufferedImage readImage(URL url) {
		try {
			return url == null ? null : ImageIO.read(url);
		} catch (IOException | RuntimeException e) {
			Log.LOGGER.error("Cannot read image " + url + ": " + e);
			return null;
		}
	}

	public static BufferedImage readImage(InputStream in) {
		try {
			return ImageIO.read(in);
		} catch (IOException | RuntimeException e) {
			Log.LOGGER.error("Cannot read image: " + e);
			return null;
		}
	}

	/**
	 * Reads an image of the format, in the pixel layout of the cache mode; a shared image (used by
	 * several owners) is always kept in its own copy.
	 */
	public static BufferedImage readImage(InputStream in, ImageFormat format, AccessMode mode, boolean shared) {
		BufferedImage image = readImage(in);
		if (image == null || mode == null)
			return image;
		BufferedImage converted = mode.convert(image);
		return shared && converted == image ? image : converted;
	}

	/** The image's width and height, read from its header only; 0 x 0 when they can't be read. */
	public static Dimension readDimensions(InputStream in, ImageFormat format) {
		try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {
			// A known format asks for its readers by name; otherwise the readers are found from
			// the stream's contents.
			Iterator<ImageReader> readers = format != null && format != ImageFormat.UNKNOWN
					? ImageIO.getImageReadersByFormatName(format.getTypeName())
					: ImageIO.getImageReaders(stream);
			if (stream != null && readers.hasNext()) {
				ImageReader reader = readers.next();
				try {
					// Seek-forward-only and ignoring metadata, as only the header is needed.
					reader.setInput(stream, true, true);
					return new Dimension(reader.getWidth(0), reader.getHeight(0));
				} finally {
					reader.dispose();
				}
			}
		} catch (IOException | RuntimeException e) {
			Log.LOGGER.debug("Cannot read image size: " + e);
		}
		// 0 x 0 means the size is unknown; callers have to check for it.
		return new Dimension(0, 0);
	}

	public static Dimension readImageSize(File file) {
		try (InputStream in = new java.io.FileInputStream(file)) {
			return readDimensions(in, ImageFormat.forPath(file.toPath()));
		} catch (IOException e) {
			Log.LOGGER.debug("Cannot read image size of " + file + ": " + e);
			return new Dimension(0, 0);
		}
	}

	/** The image's width (x) and height (y); z is unused. */
	public static Point3i imageSize(File file) {
		Dimension d = readImageSize(file);
		return new Point3i(d.width, d.height, 0);
	}

	// ---- writing

	/** The file name of a thumbnail that keeps transparency (a PNG). */
	public static String thumbnailName(String name) {
		// Example: "a.jpg" gives "a" plus the PNG extension.
		return FilenameUtils.removeExtension(name) + ImageFormat.PNG.getExtension();
	}

	/** Writes the image in the format (made opaque for formats without alpha); false when it fails. */
	public static boolean writeImage(BufferedImage image, File file, ImageFormat format) {
		try {
			// Parent folders are made first, since ImageIO doesn't create them.
			FileUtil.ensureParent(file.toPath());
			// The RGB copy starts black, so transparent pixels come out black here, unlike
			// stripAlpha's white.
			BufferedImage out = format.hasAlpha() || !image.getColorModel().hasAlpha() ? image : copy(image, BufferedImage.TYPE_INT_RGB);
			// ImageIO.write returns false when no writer takes the image in that format.
			if (ImageIO.write(out, format.getTypeName(), file))
				return true;
			Log.LOGGER.error("No writer for " + format + " images: " + file);
		} catch (IOException | RuntimeException e) {
			Log.LOGGER.error("Cannot write image " + file + ": " + e);
		}
		return false;
	}

	public static boolean writeImage(BufferedImage image, Path path, ImageFormat format) {
		return writeImage(image, path.toFile(), format);
	}

	public static boolean write(BufferedImage image, File file, ImageFormat format) {
		return writeImage(image, file, format);
	}

	public static boolean write(BufferedImage image, Path path, ImageFormat format) {
		return writeImage(image, path.toFile(), format);
	}

	public static boolean write(BufferedImage image, String path, ImageFormat format) {
		return writeImage(image, new File(path), format);
	}

	/** Writes the image in the format its file name says (PNG when it says none). */
	public static boolean write(BufferedImage image, File file) {
		ImageFormat format = ImageFormat.forPath(file.toPath());
		return writeImage(image, file, format == ImageFormat.UNKNOWN ? ImageFormat.PNG : format);
	}

	public static boolean save(BufferedImage image, String path, ImageFormat format) {
		return writeImage(image, new File(path), format);
	}

	public static boolean saveImage(BufferedImage image, Path path, ImageFormat format) {
		return writeImage(image, path.toFile(), format);
	}

	public static boolean saveImage(BufferedImage image, String path, ImageFormat format) {
		return writeImage(image, new File(path), format);
	}

	/**
	 * Writes values (e.g. point indices) as a PNG image {@code name}.png in the folder: each pixel
	 * takes {@code stride} values of which the first is kept as the pixel's 24-bit color; rows
	 * go bottom-up when {@code flip}.
	 */
	public static boolean write(int[] values, int stride, int width, int height, Path dir, String name, boolean flip) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				// Example: stride 3 and width 10: pixel (2, 1) takes values[36].
				int i = (y * width + x) * stride;
				// Pixels beyond the end of the values stay black.
				if (i < values.length)
					image.setRGB(x, flip ? height - 1 - y : y, values[i] & 0xFFFFFF);
			}
		return writeImage(image, dir.resolve(name + ImageFormat.PNG.getExtension()).toFile(), ImageFormat.PNG);
	}

	/** The image as TYPE_INT_ARGB, stretched by the factors across and down (1 keeps the size). */
	public static BufferedImage convert(BufferedImage image, int horizontal, int vertical) {
		// Factors of 0 or below count as 1.
		if (horizontal <= 1 && vertical <= 1)
			return convert(image);
		int w = image.getWidth() * Math.max(1, horizontal), h = image.getHeight() * Math.max(1, vertical);
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return result;
	}

	/** Writes the image in the format its file name says; without overwriting, an existing file is kept. */
	public static boolean write(BufferedImage image, Path path, ExportOptions options) {
		// Without options an existing file is overwritten.
		if (options != null && !options.overwrite && path.toFile().exists()) {
			Log.LOGGER.warn("not overwritten: " + path);
			return false;
		}
		// Checked after the overwrite test, so a dry run still reports false for a file it would
		// keep.
		if (options != null && options.dryRun)
			return true;
		return write(image, path.toFile());
	}
}
