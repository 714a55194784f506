package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.image.AbstractImageSource;
import app.image.ColorSpace;
import app.image.ImageCache;
import app.image.ImageSource;
import app.image.LayerSource;
import app.image.LoadMode;
import app.image.ResourceCache;
import app.image.Buffer2;
import app.image.ImageSource2;
import app.image.SourceKind;
import app.image.SourceProvider;
import app.image.Listener;
import app.image.TiledSource;
import app.math.Vec3d;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

public abstract class BaseTexture implements SourceProvider<ImageFormat2>, Listener<Object>, BindingFactory
{
	private static final String[] strings
	;

	static
	{
		String[] decoded = new String[17]
		;
		int count = 0
		;
		String data = ""
		;
		int dataLength = data.length()
		;
		char chunkLength = '$'
		;
		int position = -1
		;
		int key = 102
		;
		boolean lastBlock = false
		;
		// the string table is stored in two blocks of length-prefixed chunks
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true)
		{
			position++
			;
			char[] chars = data.substring(position, position + chunkLength).toCharArray()
			;
			int index = 0
			;
			do
			{
				int mask = switch (index % 7)
				{
					case 0 -> 46;
					case 1 -> 54;
					case 2 -> 88;
					case 3 -> 38;
					case 4 -> 62;
					case 5 -> 14;
					default -> 120;
				}
				;
				chars[index] = (char) (chars[index] ^ (key ^ mask))
				;
				index++
				;
			}
			while (index < chars.length)
			;
			decoded[count++] = new String(chars).intern()
			;
			position += chunkLength
			;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position)
				;
				continue
				;
			}
			if (lastBlock) break
			;
			data = ""
			;
			dataLength = data.length()
			;
			chunkLength = '\u000f'
			;
			position = -1
			;
			key = 58
			;
			lastBlock = true
			;
		}
		strings = decoded
		;
		TYPE_KEY = strings[7]
		;
		VALUE_KEY = strings[9]
		;
	}

	private static final SourceProvider<ImageFormat2> defaultSource = SourceProvider.defaultProvider()
	;
	private static final ImageFormat2[] fallbackTypes = new ImageFormat2[]
	{
		ImageFormat2.DEPTH_Z, ImageFormat2.COLOR_Z, ImageFormat2.COLOR_Z_X
	};
	protected static final ScaleMode[] wrapModes = new ScaleMode[]
	{
		ScaleMode.ORIG, ScaleMode.Z, ScaleMode.Z2
	};
	protected static final ChannelType[] colorFormats = new ChannelType[]
	{
		ChannelType.COLOR, ChannelType.GRAY
	};
	public static final String TYPE_KEY; public static final String VALUE_KEY
	;
	@NotNull protected Item config
	;
	private double angle
	;
	private boolean angleSet
	;
	@Nullable protected SourceProvider<ImageFormat2> source
	;
	@NotNull private ImageCache sampler
	;
	protected final boolean mirrored
	;


	public boolean isMirrored()
	{
		return this.mirrored
		;
	}


	protected BaseTexture(@NotNull Item config, @Nullable Path path, boolean mirrored)
	{
		this.config = Objects.requireNonNull(config)
		;
		this.mirrored = mirrored
		;
		this.sampler = ImageCache.DEFAULT
		;
		this.angleSet = false
		;
		this.load(path)
		;
	}

	@Nullable
	protected SourceProvider<ImageFormat2> createSource(@Nullable Path path)
	{
		return null
		;
	}

	public boolean load(@Nullable Path path)
	{
		this.setSource(this.createSource(path))
		;
		return this.isLoaded()
		;
	}


	public abstract TextureTarget getTextureType()
	;


	public boolean isCubeMap()
	{
		return this.getTextureType() == TextureTarget.CUBE_MAP
		;
	}

	protected abstract String getTypeName()
	;

	@NotNull
	public Item getConfig()
	{
		return this.config
		;
	}

	@NotNull
	public SourceProvider<ImageFormat2> getSource()
	{
		if (this.source != null)
			return this.source
			;
		this.source = this.createSource(null)
		;
		return this.source
		;
	}

	@Nullable
	protected SourceProvider<ImageFormat2> peekSource()
	{
		return this.source
		;
	}

	@Nullable
	public LayerSource asLayer()
	{
		SourceProvider<ImageFormat2> provider = this.getSource()
		;
		return provider instanceof LayerSource layer ? layer : null
		;
	}

	protected void setSource(@Nullable SourceProvider<ImageFormat2> source)
	{
		this.source = source
		;
	}

	public boolean isLayer()
	{
		return this.peekSource() instanceof LayerSource
		;
	}

	public boolean isTiled()
	{
		return this.peekSource() instanceof TiledSource
		;
	}

	public boolean isLoaded()
	{
		return this.peekSource() != null
		;
	}


	protected abstract long sizeOfArray(ImageFormat2[] formats)
	;


	protected final long totalSize(ImageFormat2... formats)
	{
		return Stream.of(this.nonEmptyOrDefault(formats))
			.mapToLong(this::sizeOf)
			.sum()
		;
	}

	protected final long totalCount(ImageFormat2... formats)
	{
		return Stream.of(this.nonEmptyOrDefault(formats))
			.mapToLong(this::countOf)
			.sum()
		;
	}

	private ImageFormat2[] nonEmptyOrDefault(ImageFormat2... formats)
	{
		return CollectionUtils.isEmpty(formats) ? fallbackTypes : formats
		;
	}

	protected abstract long sizeOf(ImageFormat2 format)
	;

	protected abstract long countOf(ImageFormat2 format)
	;


	public double getAngle()
	{
		return this.angle
		;
	}

	public void setAngle(double value)
	{
		this.angle = CollectionUtils.clamp(value, -1.57, 1.57)
		;
	}

	public boolean isAngleSet()
	{
		return this.angleSet
		;
	}

	public void setAngleLocked(double value)
	{
		this.angleSet = true
		;
		this.setAngle(value)
		;
	}


	public abstract void apply(LoadMode mode)
	;


	@Deprecated
	public abstract void applyTypes(LoadMode mode, ImageFormat2... formats)
	;


	public abstract void reset()
	;


	protected abstract boolean anyMatch(Predicate<ImageFormat2> predicate)
	;


	public abstract boolean supports(ImageFormat2 format)
	;


	public final ImageFormat2 firstAccepted(ImageFormat2... formats)
	{
		return Stream.of(formats)
			.filter(this::accepts)
			.findFirst()
			.orElse(null)
		;
	}

	public abstract boolean accepts(ImageFormat2 format)
	;


	public void applyAll(Map<String, String> options)
	{
		options.forEach(this::applyOption)
		;
	}

	public void applyEntries(NamedOrder[] entries)
	{
		Stream.of(entries).forEach(this::applyEntry)
		;
	}

	protected final boolean applyOption(String name, String value)
	{
		return this.parseOption(name, value, -1)
		;
	}

	protected final boolean applyEntry(NamedOrder entry)
	{
		return entry.hasLabel ? this.parseOption(entry.key, entry.label, entry.index) : false
		;
	}

	protected boolean parseOption(String name, String value, int index)
	{
		try
		{
			String option = name.toLowerCase()
			;
			if (option.equals(strings[6]))
			{
				this.setAngleLocked(Double.parseDouble(value))
				;
				return true
				;
			}
			if (!option.equals(strings[15])) return false
			;
			if (this.isAngleSet()) return true
			;
			double parsed = Double.parseDouble(value)
			;
			// non-negative values are reported and replaced by -1.225
			if (parsed >= 0.0)
			{
				Log.LOGGER.error(strings[12] + this.getConfig().getName() + strings[2] + parsed + strings[11])
				;
				parsed = -1.225
				;
			}
			this.setAngle(parsed)
			;
			return true
			;
		}
		catch (NumberFormatException e)
		{
			if (index != -1)
				Log.LOGGER.error(MessageFormat.format(strings[13], this.getConfig().getName(), Integer.valueOf(index)))
				;
			else
				Log.LOGGER.error(MessageFormat.format(strings[5], this.getConfig().getName()))
				;
			Log.LOGGER.error(MessageFormat.format(strings[0], value))
			;
			Log.LOGGER.error(strings[8])
			;
			return false
			;
		}
	}


	protected abstract boolean isValid()
	;


	public Path getRootPath()
	{
		return this.config.getRootPath()
		;
	}

	public Path getOutputPath()
	{
		return this.config.getOutputPath()
		;
	}

	public final String getKey()
	{
		return this.getConfig().getName()
		;
	}
	public boolean isLayered()
	{
		SourceProvider<ImageFormat2> provider = this.peekSource()
		;
		return provider instanceof LayerSource layer ? layer.hasLayers() : this.getConfig().isLayered()
		;
	}

	@Deprecated
	public abstract int getLevelCount()
	;


	protected ImageFormat2 resolveType(ImageFormat2 format, boolean ascending)
	{
		if (this.getConfig().isSkipped()) return null
		;
		if (this.getConfig().isLayered()) return ImageFormat2.COLOR_ORIG
		;
		if (this.accepts(format)) return format
		;
		ImageFormat2 base = format == null ? ImageFormat2.COLOR_ORIG : format
		;
		if (base.getKind() == ChannelType.DEPTH) return this.findType(base, ascending)
		;
		int start = -1
		;
		for (int i = 0
		; i < colorFormats.length
		; ++i)
		{
			if (colorFormats[i] == base.getKind())
			{
				start = i
				;
				break
				;
			}
		}
		if (start == -1)
		{
			Log.LOGGER.error(strings[3] + base
			)
			;
			return null
			;
		}
		else
		{
			ImageFormat2 variant
			;
			// try each remaining channel type with every combination of the two flags
			for (int kindIndex = start
			; kindIndex < colorFormats.length
			; kindIndex++)
			{
				 variant = base.withKind(colorFormats[kindIndex])
				;
				for (int alt = 0
				; alt < 2
				; alt++)
				{
					for (int extra = 0
					; extra < 2
					; extra++)
					{
						if (this.accepts(variant)) return variant
						;
						variant = variant.withExtraFlagToggled()
						;
					}
					variant = variant.withAltFlagToggled()
					;
				}
			}
			return this.findType(base, ascending)
			;
		}
	}

	public ImageFormat2 findType(ImageFormat2 format, boolean ascending)
	{
		int length = wrapModes.length
		;
		byte start = 0
		;
		byte step = 1
		;
		if (!ascending)
		{
			start = (byte) (length - 1)
			;
			step = -1
			;
		}
		for (int i = start; i >= 0 && i < length; i += step)
		{
			ImageFormat2 candidate = format.withMode(wrapModes[i])
			;
			if (this.accepts(candidate)) return candidate
			;
		}
		return null
		;
	}

	public abstract VertexSink createPipeline(Vec3d origin, List<AbstractTool> tools, CombineMode mode, List<AbstractTool> extraTools, Predicate<Point2> filter)
	;


	public abstract double weightOf(ImageFormat2 format)
	;


	public abstract boolean configure(boolean enabled, float x, float y, float z, Consumer<String> messages, ColorSpace colorSpace, int width, int height)
	;


	public abstract boolean isCompressed()
	;


	public void copyFrom(BaseTexture other)
	{
		this.angle = other.angle
		;
		this.angleSet = other.angleSet
		;
	}

	@Override
	public boolean matches(Buffer2<? extends Object> buffer)
	{
		return this.getConfig().isReady()
		;
	}


	protected final SourceProvider<Path> getPathSource()
	{
		return SourceProvider.sourceOf(this.config, Item::findPath, SourceKind.GENERIC)
		;
	}

	public abstract String describeType(@NotNull ImageFormat2 format)
	;

	@Override
	public AbstractImageSource fetch(@NotNull ResourceCache cache, @NotNull ImageSource2<ImageFormat2> key, Object... args)
	{
		SourceProvider<ImageFormat2> provider = this.getSource()
		;
		return provider.fetch(cache, key, args)
		;
	}

	@Override
	public AbstractImageSource renderType(ResourceCache cache, ImageFormat2 format, Object... args)
	{
		if (cache != this.sampler) return SourceProvider.Failure.of(cache, strings[1])
		;
		if (!this.isLoaded()) this.createSource(null)
		;
		return this.getSource().renderType(cache, format, args)
		;
	}

	public ProjectionSource createJob(ImageFormat2 format)
	{
		ImageSource2 key = new ImageSource2<>(this, format)
		;
		return new ProjectionSource(key, this.config)
		;
	}

	@NotNull
	public static BaseTexture create(@NotNull Item item)
	{
		return CubeMapTexture.canLoad(item) ? new CubeMapTexture(item) : new FileHandler(item, null)
		;
	}

	public Stream<ProjectionSource> streamJobs()
	{
		return ImageFormat2.allFormats().flatMap(this::streamFiltered)
		;
	}

	protected abstract Stream<ProjectionSource> streamFor(ImageFormat2 format)
	;


	public final Stream<ProjectionSource> streamFiltered(ImageFormat2 format)
	{
		return this.streamFor(format)
			.filter(this::noneDirty)
		;
	}

	protected abstract boolean isBusy()
	;


	public abstract boolean isReadOnly()
	;


	@Override
	public Object getValue(Key key)
	{
		return this.config.getValue(key)
		;
	}


	@Override
	public boolean setValue(Key key, Object value, boolean force)
	{
		return this.config.setValue(key, value, force)
		;
	}


	public ImageSource getState(ProjectionSource job)
	{
		return this.sampler.getState(job)
		;
	}
	public abstract int getWidth()
	;
	public abstract int getHeight()
	;
	public abstract String getFormatName()
	;
	public abstract String getLabel()
	;
	public abstract void setLabel(String label)
	;


	public AppResources getSettings()
	{
		return defaultSettings(this.isLayered())
		;
	}


	@NotNull
	public ImageCache getSampler()
	{
		return this.sampler
		;
	}


	void setSampler(@NotNull ImageCache sampler)
	{
		this.sampler = Objects.requireNonNull(sampler)
		;
	}


	protected static AppResources defaultSettings(boolean layered)
	{
		return layered ? Archive.LAYERED : Archive.FLAT
		;
	}


	public Path getPathFor(boolean fromKey)
	{
		return fromKey ? buildPath(this.isLayered(), this.getKey()) : this.getConfig().resolvePath(null)
		;
	}


	protected static Path buildPath(boolean layered, String key)
	{
		return Paths.get(key + defaultSettings(layered).getExtension())
		;
	}


	public static boolean saveTo(@NotNull Path path, @NotNull Item item) throws OutOfMemoryError, IOException
	{
		return saveWith(path, item, null)
		;
	}


	public static boolean saveWith(@NotNull Path path, @NotNull Item item, @Nullable ExportOptions options) throws OutOfMemoryError, IOException
	{
		FileHandler handler = item.getFileHandler()
		;
		if (handler != null)
		{
			if (!item.hasFormat(ImageFormat2.COLOR_Z))
				throw new IllegalArgumentException(strings[14] + item.getName() + strings[10] + ImageFormat2.COLOR_Z.toString())
				;
			return saveImageWith(path, handler.getLayer(ImageFormat2.COLOR_Z).toImage(), options)
			;
		}
		else
		{
			throw new IllegalArgumentException(strings[4] + item.getName())
			;
		}
	}


	public static boolean saveImage(@NotNull Path path, @NotNull BufferedImage image) throws OutOfMemoryError, IOException
	{
		return saveImageWith(path, image, null)
		;
	}


	public static boolean saveImageWith(@NotNull Path path, @NotNull BufferedImage image, @Nullable ExportOptions options)
	{
		if (options != null)
		{
			path = options.adjustPath(path, true)
			;
		}
		return ColorUtil.write(ColorUtil.convert(image, ScaleMode.TB.getHorizontal(), ScaleMode.TB.getVertical()), path, options)
		;
	}

	@Override
	public String toString()
	{
		return !this.isLoaded() ? strings[16] : this.peekSource().toString()
		;
	}

	private boolean noneDirty(ProjectionSource job)
	{
		return this.sampler.getEntry(job).isEnabled()
		;
	}

}
