package unnamed;

import org.jetbrains.annotations.NotNull;

import app.image.AccessMode;
import app.image.ArchiveEntry;
import app.image.ColorSpace;
import app.image.ImageSource2;
import app.image.LoadMode;
import app.image.ResourceCache;
import app.image.TextureResource;
import app.math.Vec3d;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * A panorama stored as the six square faces of a cube. Each face is kept at several levels of detail;
 * at level {@code l} a face is cut into {@code 2^l} by {@code 2^l} tiles of {@link #TILE_SIZE} pixels.
 */
public class CubeMapTexture extends BaseTexture
{
	/** Edge of one tile of a face, in pixels. */
	public static final int TILE_SIZE = 512;

	private static final int BYTES_PER_PIXEL = 4;

	/** Formats whose six faces are present. */
	private final Set<ImageFormat2> formats = new LinkedHashSet<>();
	/** Face textures requested so far, by face, of the last format loaded. */
	private final Map<Side, TextureResource> faces = new EnumMap<>(Side.class);
	/**
	 * Zero until configure succeeds, which keeps isValid false.
	 */
	private int faceSize;
	private int levelCount = 1;
	private String label;
	private String formatName = "";
	private LoadMode loadMode;

	public CubeMapTexture(@NotNull Item item)
	{
		super(item, null, false);
		this.label = item.getName();
		// Each texture starts with both the original and the mipmapped colour format.
		this.formats.add(ImageFormat2.COLOR_ORIG);
		this.formats.add(ImageFormat2.COLOR_MIPMAP);
	}

	/** Whether the item holds its panorama as cube faces (a layered, not skipped item). */
	public static boolean canLoad(@NotNull Item item)
	{
		return item.isLayered() && !item.isSkipped();
	}

	@Override
	public TextureTarget getTextureType()
	{
		return TextureTarget.CUBE_MAP;
	}

	@Override
	protected String getTypeName()
	{
		return "cube map";
	}

	/** Tiles along the edge of a face at the finest level. */
	public int countPages()
	{
		// A face of 3 levels has 1 << 2 = 4 tiles along its edge; the max keeps a count below 1
		// from shifting by a negative amount.
		return 1 << Math.max(0, levelCount - 1);
	}

	/** The whole image of one face in the given format. */
	public ImageSource2<ImageFormat2> getPage(ImageFormat2 format, Side side)
	{
		return new ImageSource2<>(this, new SizedImageFormat(format, side));
	}

	/** One tile of a face at the finest level, by column and row. */
	public ImageSource2<ImageFormat2> getPageAt(ImageFormat2 format, Side side, int column, int row)
	{
		return new ImageSource2<>(this, new SizedImageFormat(format, side, column, row));
	}

	/** Requests the texture of one face; it is read in the background. */
	public synchronized TextureResource loadFor(Side side, ImageFormat2 format)
	{
		TextureResource texture = ResourceCache.registry.loadTexture(ArchiveEntry.of(getPage(format, side), AccessMode.ANY));
		// Only the last texture asked for per side is kept here, so reset discards just those.
		faces.put(side, texture);
		return texture;
	}

	@Override
	protected long sizeOfArray(ImageFormat2[] formats)
	{
		return totalSize(formats);
	}

	@Override
	protected long sizeOf(ImageFormat2 format)
	{
		if (!supports(format)) return 0;
		// Multiplied as long: a 2048 px face is 2048 * 2048 * 4 = 16,777,216 bytes, and larger
		// faces would overflow an int.
		long face = (long) faceSize * faceSize * BYTES_PER_PIXEL;
		// the coarser levels of a mipmapped face add a third to the finest one
		return Side.values().length * (format.isMipmapMulti() ? face * 4 / 3 : face);
	}

	@Override
	protected long countOf(ImageFormat2 format)
	{
		if (!supports(format)) return 0;
		long tiles = 0;
		// Mipmapped formats count every level, each 4^level tiles; others only the finest. With 3
		// levels: 1 + 4 + 16 = 21 tiles a face, 126 in all, against 16 * 6 = 96.
		for (int level = format.isMipmapMulti() ? 0 : levelCount - 1; level < levelCount; level++)
			tiles += 1L << (2 * level);
		return Side.values().length * tiles;
	}

	@Override
	public void apply(LoadMode mode)
	{
		applyTypes(mode, formats.toArray(new ImageFormat2[0]));
	}

	@Override
	@Deprecated
	public void applyTypes(LoadMode mode, ImageFormat2... types)
	{
		this.loadMode = mode;
		// The mode is kept even when it is not eager; only an eager mode requests all six faces
		// now.
		if (mode == null || !mode.isEager()) return;
		for (ImageFormat2 format : types)
		{
			if (!accepts(format)) continue;
			for (Side side : Side.values())
				loadFor(side, format);
		}
	}

	@Override
	public synchronized void reset()
	{
		faces.values().forEach(texture -> texture.discard(false));
		faces.clear();
		loadMode = null;
	}

	@Override
	protected boolean anyMatch(Predicate<ImageFormat2> predicate)
	{
		return formats.stream().anyMatch(predicate);
	}

	@Override
	public boolean supports(ImageFormat2 format)
	{
		// A format with a size also counts when the format made from it by new
		// ImageFormat2(format) is in the set.
		return format != null && (formats.contains(format) || format.hasSize() && formats.contains(new ImageFormat2(format)));
	}

	@Override
	public boolean accepts(ImageFormat2 format)
	{
		return supports(format) && !getConfig().isSkipped();
	}

	@Override
	protected boolean isValid()
	{
		return faceSize > 0 && !formats.isEmpty();
	}

	@Override
	@Deprecated
	public int getLevelCount()
	{
		return levelCount;
	}

	/** A cube map holds pictures only, no points to draw. */
	@Override
	public VertexSink createPipeline(Vec3d origin, List<AbstractTool> tools, CombineMode mode, List<AbstractTool> extraTools, Predicate<Point2> filter)
	{
		return null;
	}

	@Override
	public double weightOf(ImageFormat2 format)
	{
		long total = totalSize(formats.toArray(new ImageFormat2[0]));
		// No supported size gives weight 0 rather than a division by zero.
		return total == 0 ? 0.0 : (double) sizeOf(format) / total;
	}

	/**
	 * Takes the size of the faces; they must be square. The levels of detail follow from the size:
	 * one more level each time the face holds twice as many tiles along its edge.
	 */
	@Override
	public boolean configure(boolean enabled, float x, float y, float z, Consumer<String> messages, ColorSpace colorSpace, int width, int height)
	{
		// A rejected size leaves size, levels and formats as they were.
		if (width <= 0 || width != height)
		{
			messages.accept(getKey() + ": cube faces must be square, not " + width + "x" + height);
			return false;
		}
		faceSize = width;
		int levels = 1;
		while ((TILE_SIZE << (levels - 1)) < width) levels++;
		levelCount = levels;
		// A disabled texture loses all its formats, so it supports none and is no longer valid.
		if (!enabled) formats.clear();
		return true;
	}

	@Override
	public boolean isCompressed()
	{
		String name = formatName.toLowerCase();
		return name.equals("jpg") || name.equals("jpeg");
	}

	@Override
	public String describeType(@NotNull ImageFormat2 format)
	{
		return format + " (" + getTypeName() + ", " + faceSize + " px faces)";
	}

	@Override
	protected Stream<ProjectionSource> streamFor(ImageFormat2 format)
	{
		return supports(format) ? Stream.of(createJob(format)) : Stream.empty();
	}

	@Override
	protected synchronized boolean isBusy()
	{
		// Busy while any requested face is still loading.
		return faces.values().stream().anyMatch(texture -> !texture.isLoaded());
	}

	@Override
	public boolean isReadOnly()
	{
		Path root = getRootPath();
		return root == null || !Files.isWritable(root);
	}

	@Override
	public int getWidth()
	{
		return faceSize;
	}

	@Override
	public int getHeight()
	{
		return faceSize;
	}

	@Override
	public String getFormatName()
	{
		return formatName;
	}

	/** Name of the image format the faces are stored in, such as jpg. */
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
