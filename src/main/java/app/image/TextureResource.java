package app.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.ImageComponent2D;
import org.jogamp.java3d.ImageComponent3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Texture2D;
import org.jogamp.java3d.Texture3D;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import unnamed.CollectionUtils;
import unnamed.ColorUtil;
import unnamed.ImageFormat;
import unnamed.Log;

/**
 * This class encapsulates a java3d texture obtained from an
 * {@link ImageSource}.
 */
public class TextureResource extends Buffer2<Texture> implements Listener<BufferedImage> {

	/**
	 * The identifying {@link ImageSource} object.
	 */
	@NotNull
	private final ImageSource source;

	public static BufferedImage placeholderImage;

	/**
	 * Mapping of {@link Canvas3D} objects to the texture copy used on that
	 * canvas.
	 */
	private final Map<Canvas3D, Texture> texturesByCanvas = Collections.synchronizedMap(new HashMap<>());

	@Override
	public TextureResource withListener(Listener<? super Texture> extra) {
		return (TextureResource) super.withListener(extra);
	}

	@Override
	public TextureResource bindTo(Listener<? super Texture> listener) {
		return (TextureResource) super.bindTo(listener);
	}

	protected static TextureResource create(ImageCache cache, @NotNull
		ArchiveEntry entry) {
		return new TextureResource(Objects.requireNonNull(entry, messages[0]), cache);
	}

	private TextureResource(ArchiveEntry filename,
	                        ImageCache manager) {
		super(Texture.class, manager);
		source = Objects.requireNonNull(manager.getImageSource(filename.location));
		getSource().withListener((Listener) this);
	}

	/**
	 * Retrieves a texture for the specified {@link Canvas3D}. This is a copy of
	 * the current texture that is kept for that canvas.
	 * <p>
	 *
	 * @param canvas The supplied {@link Canvas3D}
	 *
	 * @return The {@link Texture} for that canvas; <code>null</code> if this
	 *         resource is not active.
	 */
	public Texture getTexture(Canvas3D canvas) {
		if (!isActive()) return null;
		return texturesByCanvas.computeIfAbsent(canvas, key -> cloneTexture());
	}

	@Override
	protected void onTextureChanged(Texture out) {
		Texture old = getValue();
		super.onTextureChanged(out);
		if (old != out) {
			texturesByCanvas.clear();
		}
	}

	/**
	 * Creates a copy of the current texture with the same boundary modes and
	 * filters.
	 * <p>
	 *
	 * @return A new {@link Texture} instance; <code>null</code> if no texture is
	 *         present
	 */
	private Texture cloneTexture() {
		Texture current = getValue();
		if (current == null) {
			Log.LOGGER.debug(messages[1]);
			return null;
		}
		Texture texture2d = (Texture) current.cloneNodeComponent(false);
		texture2d.setBoundaryModeS(current.getBoundaryModeS());
		texture2d.setBoundaryModeT(current.getBoundaryModeT());
		texture2d.setMagFilter(current.getMagFilter());
		texture2d.setMinFilter(current.getMinFilter());
		return texture2d;
	}

	@Override
	public synchronized void setEnabled(boolean enabled) {
		if (getSource() != null) {
			getSource().setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	@Override
	protected <G> boolean isSameSource(Buffer2<G> raw) {
		if (raw instanceof TextureResource) {
			TextureResource other = (TextureResource) raw;
			return getSource() != null ? getSource().isSameSource(other.getSource()) : this == other;
		}
		return false;
	}

	@Override
	public long getSize(boolean unloaded) {
		if (unloaded) {
			return 0L;
		} else {
			return getSource().getSize(false);
		}
	}

	@NotNull
	public ImageSource getSource() {
		return source;
	}

	@Override
	public boolean prepare(boolean solid) {
		return getSource().prepareImage(solid);
	}

	@Override
	protected Texture loadValue() throws IOException {
		BufferedImage image = getSource().withListener((Listener) this).readImage();
		return fromImage(image);
	}

	/**
	 * Returns a Java3D texture for the supplied image.
	 * <p>
	 *
	 * @param image The supplied {@link BufferedImage} object; if <code>null</code>,
	 *            a default texture is returned
	 *
	 * @return The generated texture
	 */
	@NotNull
	private static Texture fromImage(@Nullable BufferedImage image) {
		if (image == null) return getDefaultTexture();
		int imageFormat = getImageFormat(image.getType());
		if (imageFormat == -1) {
			imageFormat = Texture.RGBA;
			image = ColorUtil.convert(image);
		}
		Texture2D tex = new Texture2D(Texture.BASE_LEVEL, imageFormat, image.getWidth(), image.getHeight(), 0);
		ImageComponent2D imageData = new ImageComponent2D(imageFormat, image, false, false);
		tex.setImage(0, imageData);
		return tex;
	}

	/**
	 * Returns a Java3D texture extracted from the supplied array of images.
	 * <p>
	 *
	 * @param images An array of {@link BufferedImage} objects. Currently, all
	 *            elements of the array are assumed to have the same types.
	 *
	 * @return The generated texture; a default texture if the array is empty;
	 *         <code>null</code> if the image type is not supported
	 */
	public static Texture fromImages(@Nullable BufferedImage[] images) {
		if (CollectionUtils.isEmpty(images)) return getDefaultTexture();
		BufferedImage image = images[0];
		int imageFormat = getImageFormat(image.getType());
		if (imageFormat == -1) return null;
		Texture3D tex = new Texture3D(Texture3D.BASE_LEVEL, imageFormat, image.getWidth(), image.getHeight(), images.length);
		ImageComponent3D imageData = new ImageComponent3D(imageFormat, images, false, false);
		tex.setImage(0, imageData);
		return tex;
	}

	public static int getImageFormat(int imageType) {
		// when the flow state is set, gray and indexed images map to format 6 as well
		boolean flagged = Buffer2.flowState() != null;
		final int result;
		switch (imageType) {

			case BufferedImage.TYPE_INT_RGB:
			case BufferedImage.TYPE_INT_ARGB:
			case BufferedImage.TYPE_3BYTE_BGR:
				result = 6;
				break;

			case BufferedImage.TYPE_USHORT_GRAY:
				result = flagged ? 6 : 4;
				break;

			case BufferedImage.TYPE_BYTE_INDEXED:
				result = flagged ? 6 : 2;
				break;

			default:
				result = -1;
				break;
		}

		return result;
	}

	@Override
	protected void unregister() {
		getSource().removeListener((Listener) this);
	}

	@Override
	public String toString() {
		return new StringBuilder(messages[3]).append(super.toString()).append(messages[4]).append(getSource()).toString();
	}

	// ----------------------------
	// STATIC SINGLETON ACCESSORS
	// ----------------------------

	/**
	 * The colour values a tile showing this texture starts from (red, green and blue gains, opacity and
	 * level): no tint, and opaque once the texture is loaded.
	 */
	public float[] getDefaults() {
		final float opacity = isLoaded() ? 1f : 0f;
		return new float[] { 1f, 1f, 1f, opacity, 1f };
	}

	@NotNull
	public static TextureResource getDefault() {
		return DefaultTextureHolder.instance;
	}

	@NotNull
	public static Texture getDefaultTexture() {
		return getDefault().acquire();
	}

	public static TextureResource getDefaultInstance() {
		return ResourceCache.registry.toTexture(ImageSource.getBlankInstance());
	}

	public static Texture getDefaultTextureOrNull() {
		return getDefaultInstance().acquire();
	}

	public long getSourceSize() {
		return getSource().getFileSize();
	}

	// -----------------------------------
	// IMPLEMENTATION: Listener
	// -----------------------------------

	@Override
	public boolean matches(Buffer2<? extends BufferedImage> value) {
		return isReady();
	}

	@Override
	public ArchiveEntry getKey() {
		return ArchiveEntry.fromKey(getSource().getKey());
	}

	@Override
	public ImageFormat getSourceFormat() {
		return getSource().getSourceFormat();
	}

	public static TextureResource fromPath(@NotNull Path filename, Path assetFilename) {
		Object assetSource = null;
		ArchiveEntry assetEntry;
		if (assetFilename != null) {
			assetEntry = ArchiveEntry.inArchive(new ZipFetcher(filename), assetFilename);
		} else {
			assetEntry = ArchiveEntry.of(SourceKind.GENERIC, filename);
		}

		Log.LOGGER.warn(messages[2]);
		return ResourceCache.registry.loadTexture(assetEntry);
	}

	private static final String[] messages;

	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0018';
		int position = -1;
		int key = 69;
		boolean lastTable = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			boolean decodeFirst = chars.length <= 1;
			while (decodeFirst || index < chars.length) {
				decodeFirst = false;
				int salt;
				switch (index % 7) {
					case 0:
						salt = 38;
						break;
					case 1:
						salt = 93;
						break;
					case 2:
						salt = 20;
						break;
					case 3:
						salt = 94;
						break;
					case 4:
						salt = 88;
						break;
					case 5:
						salt = 57;
						break;
					default:
						salt = 94;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ salt));
				index++;
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastTable) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\b';
			position = -1;
			key = 20;
			lastTable = true;
		}

		messages = decoded;
	}

}
