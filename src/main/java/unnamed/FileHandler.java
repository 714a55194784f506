package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.image.Bitmap;
import app.image.ColorSpace;
import app.image.ImageSource;
import app.image.ImageSource2;
import app.image.Listener;
import app.image.LoadMode;
import app.image.PathSource;
import app.image.SourceProvider;
import app.math.Vec3d;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * A panorama kept as flat image files, one a format, in a folder of its own: the color, gray and
 * depth layers at their sizes ({@code <name>_<kind>_<mode>.jpg}, depth layers as png). Large
 * panoramas are also cut into rows of tiles. The size of the stored panorama may be smaller than
 * the original one (a part of the sphere cropped away).
 */
public class FileHandler extends BaseTexture
{
	/** Height of one row of tiles, in pixels. */
	public static final int TILE_SIZE = 512;

	private final Map<ImageFormat2, ImageSource> layers = new ConcurrentHashMap<>();
	/**
	 * Counts the reads in progress; isBusy reports true while it is above zero.
	 */
	private final AtomicInteger reading = new AtomicInteger();
	@Nullable private final Path file;
	private final String dirName;
	private final String fileName;
	private Dimension size = new Dimension();
	private Dimension originalSize;
	private int rowCount;
	private int margin;
	private int index;
	private String label;
	private String formatName = "jpg";

	public FileHandler(@NotNull Item item, @Nullable Path path)
	{
		this(item, path, false);
	}

	/** The panorama of the item whose main image is the file (null: the item's folder and name). */
	public FileHandler(@NotNull Item item, @Nullable Path path, boolean mirrored)
	{
		super(item, path, mirrored);
		this.file = path;
		Path folder = path != null ? path.toAbsolutePath().getParent() : null;
		// Without a file, or when the file sits at a root, the item's name is used for the folder.
		this.dirName = folder != null && folder.getFileName() != null ? folder.getFileName().toString() : item.getName();
		this.fileName = path != null ? baseName(path.getFileName().toString()) : item.getName();
		this.label = item.getName();
	}

	private static String baseName(String name)
	{
		int dot = name.lastIndexOf('.');
		// A dot at position 0 is not an extension, so ".png" keeps its whole name.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Reads the file of each format asked for, from the panorama's folder. */
	@Override
	protected SourceProvider<ImageFormat2> createSource(@Nullable Path path)
	{
		return (cache, locator, options) -> {
			// Each request reads the one file of the format asked for, beside the main image.
			Path layer = fileFor(locator.getModel());
			PathSource files = new PathSource(layer);
			return files.fetch(cache, new ImageSource2<>(files, layer), options);
		};
	}

	// ---- names of the files ----

	/** The name of the file of the format: the panorama's name, the kind and size of the layer, and its extension when asked. */
	public static String buildName(@NotNull ImageFormat2 format, @NotNull String fileName, boolean withExtension)
	{
		StringBuilder name = new StringBuilder(fileName).append('_')
			.append(format.getKind().name().toLowerCase(Locale.ROOT)).append('_')
			.append(format.getMode().name().toLowerCase(Locale.ROOT));
		// The flags add suffixes in a fixed order, extra before alt; a depth layer of a panorama
		// "scan" ends as "scan_<kind>_<mode>.png".
		if (format.isExtraFlag()) name.append("_x");
		if (format.isAltFlag()) name.append("_y");
		if (withExtension) name.append(format.isDepth() ? ".png" : ".jpg");
		return name.toString();
	}

	/** The file of one tile: in the texture's folder under dir, by row y and column x. */
	public static Path tilePath(int y, int x, @NotNull Path dir, String prefix, String textureName, String fileName, @NotNull ImageFormat2 format)
	{
		// Tiles are always jpg, depth layers included; row 2, column 3 ends in "_2_3.jpg".
		return dir.resolve(textureName).resolve(prefix + buildName(format, fileName, false) + "_" + y + "_" + x + ".jpg");
	}

	/**
	 * The row of a scan of h rows over the half turn from -pi/2 to pi/2 that the angle falls in
	 * (the row the scan starts at).
	 */
	public static int createAngles(int h, double startAngle)
	{
		// For h = 100 rows, an angle of 0 gives 0.5 and so row 50. The result is clamped to
		// 0..h-1, so pi/2 gives row 99, not 100.
		double part = (startAngle + Math.PI / 2) / Math.PI;
		return (int) Math.max(0, Math.min(h - 1, Math.floor(part * h)));
	}

	/** The name of the folder of the panorama, in its item's folder. */
	public String getDirName()
	{
		return dirName;
	}

	/** The name the panorama's files start with. */
	public String getFileName()
	{
		return fileName;
	}

	private Path folder()
	{
		// With a main image, the layers sit in its folder; else in the folder named dirName under
		// the root, or relative to the working directory when there is no root.
		if (file != null) return file.toAbsolutePath().getParent();
		Path root = getRootPath();
		return root != null ? root.resolve(dirName) : Path.of(dirName);
	}

	/** The file of the format. */
	public Path fileFor(@NotNull ImageFormat2 format)
	{
		return folder().resolve(buildName(new ImageFormat2(format), fileName, true));
	}

	/** The panorama's main image: the file it was made from, else its color layer; checked to be there when asked (else null). */
	@Nullable
	public Path resolve(boolean mustExist)
	{
		Path main = file != null ? file : fileFor(ImageFormat2.COLOR_ORIG);
		// With mustExist, a missing main image gives null rather than a path.
		return !mustExist || Files.isRegularFile(main) ? main : null;
	}

	/** The key to load the layer of the format (and size) with. */
	public ImageSource2<ImageFormat2> resolve(@NotNull SizedImageFormat format)
	{
		return new ImageSource2<>(this, format);
	}

	/** Whether the layers have to be read from the legacy color file: none of the usual color layers is there. */
	public boolean useFallbackFormat()
	{
		// Only these four formats are looked at, in this order; the first one there ends the
		// search.
		return firstAccepted(ImageFormat2.COLOR_Z, ImageFormat2.COLOR_ORIG, ImageFormat2.GRAY_Z, ImageFormat2.GRAY_ORIG) == null;
	}

	// ---- layers ----

	/** The first of the two formats the panorama holds, or null. */
	public ImageFormat2 selectFormat(ImageFormat2 first, ImageFormat2 second)
	{
		return firstAccepted(first, second);
	}

	/** The format the panorama holds that stands nearest to the one asked for (the same when held), or null. */
	public ImageFormat2 getFormat(ImageFormat2 format)
	{
		return resolveType(format, true);
	}

	/** The image of the layer of the format, read once and kept. */
	public ImageSource loadImage(@NotNull ImageFormat2 format)
	{
		// Each format is read at most once and kept until save removes it or reset clears all.
		return layers.computeIfAbsent(format, f -> {
			reading.incrementAndGet();
			try
			{
				return ImageSource.open(fileFor(f), null);
			}
			finally
			{
				// Done in finally, so a failed read does not leave the panorama busy for good.
				reading.decrementAndGet();
			}
		});
	}

	public ImageSource getLayer(ImageFormat2 format)
	{
		return loadImage(format);
	}

	public ImageSource getSource(ImageFormat2 format)
	{
		return loadImage(format);
	}

	/** The layer of the format (null: of no format, the result is null). */
	public ImageSource openFormat(@Nullable ImageFormat2 format)
	{
		return format == null ? null : loadImage(format);
	}

	/** The depth layer of the format as a bitmap; null when its file can't be read. */
	@Nullable
	public Bitmap loadBitmap(@NotNull ImageFormat2 format)
	{
		BufferedImage image = ColorUtil.read(fileFor(format));
		return image == null ? null : Bitmap.of(image, ColorSpace.STANDARD);
	}

	/**
	 * Opens the depth layer of the format; the listener is told when its image is read. Waiting,
	 * the layer is read now; else it is read when the image is first asked for.
	 */
	@Nullable
	public Bitmap open(@NotNull ImageFormat2 format, @Nullable Listener listener, boolean wait)
	{
		@SuppressWarnings("unchecked")
		ImageSource image = listener != null ? loadImage(format).withListener(listener) : loadImage(format);
		// When not waiting and the kept layer is not read yet, the file is read directly instead,
		// and the listener is not waited for.
		return wait || image.isLoaded() ? Bitmap.of(image.getImage(), ColorSpace.STANDARD) : loadBitmap(format);
	}

	/** Scales the image to the size of the format (a format without a size keeps the image's size). */
	public BufferedImage convertImage(@NotNull BufferedImage image, @Nullable ImageFormat2 format, int imageType)
	{
		// Without a format there is nothing to scale to, and the result is null.
		if (format == null) return null;
		int width = format.getMode().getWidth(), height = format.getMode().getHeight();
		// An explicit image type wins; otherwise colour formats get RGB and all others one gray
		// byte.
		int type = imageType > 0 ? imageType : format.isColor() ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY;
		if (width <= 0 || height <= 0)
		{
			width = image.getWidth();
			height = image.getHeight();
		}
		BufferedImage result = new BufferedImage(width, height, type);
		result.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
		return result;
	}

	/** Scales the depth bitmap to the width of the format (a format without a size: the panorama's width). */
	public Bitmap convertBitmap(@NotNull Bitmap bitmap, @NotNull ImageFormat2 format)
	{
		int width = format.getMode().getWidth() > 0 ? format.getMode().getWidth() : size.width;
		// With no width known at all, or the same width already, the bitmap is returned as it is.
		return width <= 0 || width == bitmap.getWidth() ? bitmap : Bitmap.resize(bitmap, width, false);
	}

	/** Writes the image as the layer of the format and the depth bitmap as its depth layer; false when one write fails. */
	public boolean save(@NotNull ImageFormat2 format, @NotNull BufferedImage image, @Nullable Bitmap depth, @NotNull ImageFormat imageFormat)
	{
		try
		{
			// The folder may not exist yet for a new panorama.
			Files.createDirectories(folder());
		}
		catch (java.io.IOException e)
		{
			Log.LOGGER.error("cannot make " + folder(), e);
			return false;
		}
		boolean done = ColorUtil.writeImage(image, fileFor(format), imageFormat);
		// The kept layer is dropped so that the next read sees the new file.
		layers.remove(format);
		if (depth != null)
		{
			ImageFormat2 depthFormat = format.withKind(ChannelType.DEPTH);
			// &= keeps a failure of the first write even when this one succeeds.
			done &= ColorUtil.writeImage(depth.toImage(), fileFor(depthFormat), ImageFormat.PNG);
			layers.remove(depthFormat);
		}
		return done;
	}

	/** Like {@link #save}, but a failed write is an error. */
	public void write(@NotNull ImageFormat2 format, @NotNull BufferedImage image, @Nullable Bitmap depth, @NotNull ImageFormat imageFormat) throws java.io.IOException
	{
		if (!save(format, image, depth, imageFormat))
			throw new java.io.IOException("cannot write " + fileFor(format));
	}

	/**
	 * The height the panorama takes in an image of the height: more than the image when the stored
	 * panorama is cropped from a taller original.
	 */
	public int computeHeight(int height)
	{
		if (originalSize == null || size.height <= 0) return height;
		// For example, a stored height of 1500 cropped from an original of 2000 makes an image of
		// 300 take 400.
		return (int) Math.round((double) height * originalSize.height / size.height);
	}

	// ---- sizes and tiles ----

	public void setSize(@NotNull Dimension size)
	{
		this.size = new Dimension(size);
		// One row per 512 pixels, rounded up and at least one: a height of 1300 gives 3 rows. A
		// row count already set is kept.
		if (rowCount <= 0) rowCount = Math.max(1, (size.height + TILE_SIZE - 1) / TILE_SIZE);
	}

	/** The size of the panorama before it was cropped, or null when it was not. */
	public Dimension getOriginalSize()
	{
		return originalSize;
	}

	public void setOriginalSize(@Nullable Dimension size)
	{
		this.originalSize = size == null ? null : new Dimension(size);
	}

	/** The rows of tiles the panorama is cut into. */
	public int getRowCount()
	{
		return rowCount;
	}

	public void setRowCount(int rowCount)
	{
		// Negative counts are kept as 0.
		this.rowCount = Math.max(0, rowCount);
	}

	/** The pixels each tile repeats of its neighbours, on each side. */
	public int getMargin()
	{
		return margin;
	}

	public void setMargin(int margin)
	{
		// Negative margins are kept as 0.
		this.margin = Math.max(0, margin);
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	// ---- texture ----

	@Override
	public TextureTarget getTextureType()
	{
		return TextureTarget.FLAT;
	}

	@Override
	protected String getTypeName()
	{
		return "panorama";
	}

	/** The formats whose files are in the panorama's folder. */
	private Stream<ImageFormat2> present()
	{
		// Every known format is checked against the disk on each call.
		return ImageFormat2.allFormats().filter(f -> Files.isRegularFile(fileFor(f)));
	}

	@Override
	protected long sizeOfArray(ImageFormat2[] formats)
	{
		return totalSize(formats);
	}

	@Override
	protected long sizeOf(ImageFormat2 format)
	{
		// A format whose file is absent counts for no memory.
		if (!supports(format)) return 0;
		int width = format.getMode().getWidth() > 0 ? format.getMode().getWidth() : size.width;
		int height = format.getMode().getHeight() > 0 ? format.getMode().getHeight() : size.height;
		// Colour and depth take 4 bytes a pixel and the others 1, so a colour layer of 1024x512
		// counts 2,097,152 bytes.
		return (long) width * height * (format.isColor() ? 4 : format.isDepth() ? 4 : 1);
	}

	@Override
	protected long countOf(ImageFormat2 format)
	{
		// Even a panorama without rows counts one piece.
		return supports(format) ? Math.max(1, rowCount) : 0;
	}

	@Override
	public void apply(LoadMode mode)
	{
		// Only the formats whose files are there are considered.
		applyTypes(mode, present().toArray(ImageFormat2[]::new));
	}

	@Override
	@Deprecated
	public void applyTypes(LoadMode mode, ImageFormat2... formats)
	{
		// Only an eager mode reads the layers now; others leave them to be read on first use.
		if (mode == null || !mode.isEager()) return;
		// Formats that the configuration skips are not read.
		for (ImageFormat2 format : formats)
			if (accepts(format)) loadImage(format);
	}

	@Override
	public void reset()
	{
		layers.clear();
	}

	@Override
	protected boolean anyMatch(Predicate<ImageFormat2> predicate)
	{
		return present().anyMatch(predicate);
	}

	@Override
	public boolean supports(ImageFormat2 format)
	{
		return format != null && Files.isRegularFile(fileFor(format));
	}

	@Override
	public boolean accepts(ImageFormat2 format)
	{
		return supports(format) && !getConfig().isSkipped();
	}

	@Override
	protected boolean isValid()
	{
		// A panorama is usable only once its size is known and at least one layer file is there.
		return size.width > 0 && size.height > 0 && present().findAny().isPresent();
	}

	@Override
	@Deprecated
	public int getLevelCount()
	{
		return 1;
	}

	/** The panorama holds pictures; its points are read from the depth layers (see {@link ImageSampleIterator}). */
	@Override
	public VertexSink createPipeline(Vec3d origin, List<AbstractTool> tools, CombineMode mode, List<AbstractTool> extraTools, Predicate<Point2> filter)
	{
		return null;
	}

	@Override
	public double weightOf(ImageFormat2 format)
	{
		long total = totalSize(present().toArray(ImageFormat2[]::new));
		// With no layers on disk the weight is 0 rather than a division by zero.
		return total == 0 ? 0.0 : (double) sizeOf(format) / total;
	}

	/** Takes the size of the panorama; the rows of tiles follow from its height. */
	@Override
	public boolean configure(boolean enabled, float x, float y, float z, Consumer<String> messages, ColorSpace colorSpace, int width, int height)
	{
		// A missing size is refused with a message, leaving the current state untouched.
		if (width <= 0 || height <= 0)
		{
			messages.accept(getKey() + ": no panorama of " + width + "x" + height);
			return false;
		}
		// Cleared first so that setSize works the rows out again from the new height.
		rowCount = 0;
		setSize(new Dimension(width, height));
		// A disabled panorama drops the layers it has read.
		if (!enabled) reset();
		return true;
	}

	@Override
	public boolean isCompressed()
	{
		String name = formatName.toLowerCase(Locale.ROOT);
		return name.equals("jpg") || name.equals("jpeg");
	}

	@Override
	public String describeType(@NotNull ImageFormat2 format)
	{
		return format + " (" + getTypeName() + ", " + size.width + "x" + size.height + ")";
	}

	@Override
	protected Stream<ProjectionSource> streamFor(ImageFormat2 format)
	{
		return supports(format) ? Stream.of(createJob(format)) : Stream.empty();
	}

	@Override
	protected boolean isBusy()
	{
		return reading.get() > 0;
	}

	@Override
	public boolean isReadOnly()
	{
		Path folder = folder().toAbsolutePath();
		// A folder not made yet is writable when its parent is; only one level up is checked.
		Path existing = Files.isDirectory(folder) ? folder : folder.getParent();
		return existing == null || !Files.isWritable(existing);
	}

	@Override
	public int getWidth()
	{
		return size.width;
	}

	@Override
	public int getHeight()
	{
		return size.height;
	}

	@Override
	public String getFormatName()
	{
		return formatName;
	}

	public void setFormatName(@NotNull String formatName)
	{
		this.formatName = formatName;
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	@Override
	public void setLabel(String label)
	{
		this.label = label;
	}
}
