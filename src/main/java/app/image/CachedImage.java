/*
 * Decodes the bytes behind an image locator into a BufferedImage held in the cache. Each call
 * resolves the byte source for the locator from the ImageCache and binds this image to it as a
 * listener. The delivered AssetStream is decoded with the format its extension names. Width and
 * height come from the decoded image, or else from dimensions read once from a size stream. Loaded
 * state, type, path and discarding are passed on to the byte source.
 */
package app.image;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import unnamed.CollectionUtils;
import unnamed.ColorUtil;
import unnamed.FileExtension;
import unnamed.ImageFormat;
import unnamed.Log;

class CachedImage extends ImageSource implements Listener<AssetStream> {

    @NotNull
    final ImageRequest resource;
    /**
     * Dimensions read by getWidth or getHeight; once set, later calls return them without reading
     * again, even when a field is zero.
     */
    private Dimension size;

    CachedImage(@NotNull ImageRequest source, @Nullable AccessMode mode, @NotNull BackupPathKeyListener cache) {
        super(mode, cache);
        resource = Objects.requireNonNull(source, str[4]);
    }

    ImageSource2<?> getLocator() {
        return resource.source;
    }

    @Override
    public @NotNull ImageRequest getSource() {
        return resource;
    }

    @Override
    public void setLoaded(boolean loaded) {
        // The byte source is marked first and then this image, so a failed decode also makes the
        // bytes count as not loaded.
        getDelegate().setLoaded(loaded);
        super.setLoaded(loaded);
    }

    protected @NotNull AbstractImageSource getDelegate() {
        // Resolved anew on each call, not kept, so the context must be an ImageCache, and whatever
        // source it holds now for the locator is used.
        return ((ImageCache) context).resolveSource(getLocator());
    }

    @Override
    protected BufferedImage loadValue() throws IOException {

        // Binding makes this image a listener of the source before the bytes are fetched; getAsset
        // reads them now if they are not loaded yet.
        AbstractImageSource src = getDelegate().bindTo(this);

        AssetStream asset = src.getAsset();

        FileExtension ext = asset.getExtension();
        ImageFormat format = ImageFormat.fromExtension(ext);

        // An extension with no known format ends the load without decoding: this image is marked
        // not loaded and yields null.
        if (format == ImageFormat.UNKNOWN) {
            Log.LOGGER.error(new StringBuilder(str[1]).append(ext.toString()).append(str[3]).append(this).toString());
            setLoaded(false);
            return null;
        }

        try (InputStream is = asset.openStream()) {
            BufferedImage image = ColorUtil.readImage(is, format, getCacheMode(), getSource().isShared());
            if (image == null) {
                String name = getLocator().toString();
                Log.LOGGER.error(new StringBuilder(str[11]).append(name).toString());
            }
            return image;
        } catch (OutOfMemoryError e) {
            Log.LOGGER.error(new StringBuilder(str[2]).append(this).toString());
            setLoaded(false);
            throw new IOException(str[9], e);
        } catch (Exception e) {
            Log.LOGGER.error(new StringBuilder(str[7]).append(this).toString());
            Log.LOGGER.error(Log.stackTrace(e));
            setLoaded(false);
            throw new IOException(str[10], e);
        }
    }

    @Override
    public boolean discard(boolean force) {
        // Only a forced discard drops the source from the cache's map for this locator; the result
        // always comes from calling discard on getDelegate() afterwards.
        if (force) {
            ImageCache c = (ImageCache) context;
            AbstractImageSource src = c.getMap(AssetStream.class, ImageSource2.class, AbstractImageSource.class).remove(getLocator());

            if (Objects.nonNull(src)) {
                Log.LOGGER.debug(str[12]);
            }
        }

        return getDelegate().discard(force);
    }

    @Override
    public Type getType() {
        return getDelegate().getType();
    }

    @Override
    public Path getPath() {
        Path path = null;
        // Only file-typed sources have a path, taken from the source's model cast to Path; any
        // other type yields null.
        if (getType() == Type.FILE) {
           path = CollectionUtils.cast(getDelegate().getSource().getModel(), Path.class);
        }
        return path;
    }

    @Override
    public long getMemorySize(boolean peak) {
        long size = 0;

        if (isLoaded()) {
            DataBuffer b = getValue().getRaster().getDataBuffer();
            // Bytes are the element count times the bits per element over eight, computed in long:
            // 1,000,000 int elements of 32 bits give 4,000,000 bytes. Nothing is counted until
            // loaded, and peak is not used.
            size = (long) b.getSize() * DataBuffer.getDataTypeSize(b.getDataType()) / 8;
        }
        return size;
    }

    @Override
    protected <G> boolean isSameAs(Buffer2<G> buffer) {
        boolean matches = false;

        if (buffer instanceof CachedImage) {
            CachedImage b = (CachedImage) buffer;
            matches = getLocator().equals(b.getLocator());
        }
        return matches;
    }

    @Override
    protected void registerSelf() {
        // Attaching makes this image a listener of its byte source, which keeps that source in use
        // for this image.
        getDelegate().attach(this);
    }

    @Override
    public String toString() {
        return String.format(str[6], super.toString(), getSource().toString());
    }

    @Override
    public int getWidth() {
        if (getValue() != null) return getValue().getWidth();
        if (size != null)       return size.width;

        try {
            AssetStream asset = getDelegate().bindTo(this).getAsset();
            if (asset == null) return 0;

            ImageFormat format = ImageFormat.fromExtension(getDelegate().getFormat());
            try (InputStream is = asset.openSizeStream()) {
                size = ColorUtil.readDimensions(is, format);
            }
            // A zero width falls through to the log below and returns 0; because size is already
            // kept, later calls return that 0 without reading.
            if (size.width != 0) return size.width;
        } catch (NullPointerException | IOException e) {
            Log.LOGGER.debug(new StringBuilder(str[0]).append(toString()).toString());
            Log.LOGGER.debug(Log.stackTrace(e));
        }
        Log.LOGGER.debug(new StringBuilder(str[5]).append(toString()).toString());
        return 0;
    }

    @Override
    public int getHeight() {
        if (getValue() != null) return getValue().getHeight();
        if (size != null)       return size.height;

        // Unlike getWidth, the bytes are fetched outside the try, so only the size read is
        // guarded; getAsset returns null on a failed read.
        AssetStream asset = getDelegate().bindTo(this).getAsset();

        if (asset != null) {
            try (InputStream is = asset.openSizeStream()) {
                size = ColorUtil.readDimensions(is, ImageFormat.fromExtension(getDelegate().getFormat()));
                if (size.height != 0) return size.height;
            } catch (NullPointerException | IOException e) {
                Log.LOGGER.debug(new StringBuilder(str[13]).append(toString()).toString());
                Log.LOGGER.debug(Log.stackTrace(e));
            }
        }

        Log.LOGGER.debug(str[8]);
        return 0;
    }

    @Override
    public boolean matches(Buffer2<? extends AssetStream> other) {
        // Comparison is against the locator, so a byte source for the same locator matches while
        // this image is usable.
        return isUsable() && other != null && other.getSource().equals(getLocator());
    }

    private static final String[] str;

    // decodes the string table from two packed blocks, each with its own key
    static {
        String[] strings = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0014';
        int pos = -1;
        int key = 12;
        boolean lastBlock = false;
        java.util.Arrays.fill(strings, "");
        if (packed.length() > 0)
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u0017';
            pos = -1;
            key = 34;
            lastBlock = true;
        }
        str = strings;
    }
}
