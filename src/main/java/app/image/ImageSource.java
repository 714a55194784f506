package app.image;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import unnamed.AppResources;
import unnamed.ImageFormat;

public abstract class ImageSource extends Buffer2<BufferedImage>
{
    /** Whoever keeps the image loaded (held weakly). */
    private final Set<Object> owners = Collections.newSetFromMap(new WeakHashMap<>());

    static final int[]       EMPTY_INTS    = {};
    protected static final int[] NO_FLAGS = new int[] {};
    protected static final int[] DEFAULT_FLAGS = new int[] {10};
    protected static final int[] FLAGS_COPY = NO_FLAGS;

    private AccessMode cacheMode;
    private static final String[] messages;

    static
    {
        // decodes the packed message strings
        final String[] decoded = new String[3];
        int count = 0;
        final String packed = "";
        final int packedLength = packed.length();
        int segmentLength = 27;
        int pos = -1;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while(true)
        {
            pos++;
            final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                final int salt;
                switch(i % 7)
                {
                    case 0: salt = 14; break;
                    case 1: salt = 105; break;
                    case 2: salt = 113; break;
                    case 3: salt = 20; break;
                    case 4: salt = 29; break;
                    case 5: salt = 47; break;
                    default: salt = 41; break;
                }
                chars[i] = (char) (chars[i] ^ (126 ^ salt));
            }
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if(pos >= packedLength) break;
            segmentLength = packed.charAt(pos);
        }
        messages = decoded;
    }

    public static ImageSource open(@NotNull Path path, Path config){
        ImageRequest request = config != null ? ImageRequest.of(new PathSource(path), config) : ImageRequest.of(SourceKind.GENERIC, path);
        return ResourceCache.registry.get(request);
    }


    @NotNull
    static ImageSource create(final BackupPathKeyListener context, @NotNull final ImageRequest source)
    {
        Objects.requireNonNull(source, messages[1]);
        if(source.transform != null)
        {
            final ImageRequest backing = source.withoutTransform();
            return new CroppedImage(backing, source.transform, context);
        }
        else if(source.source.isEmpty())
        {
            final Object compoundKey = source.source.attachment;
            if(!(compoundKey instanceof BufferedImage)) throw new IllegalArgumentException (messages[2]);
            else return new MemoryImage((Image) compoundKey, source.mode, context);
        }
        else{
            return new CachedImage(source, source.mode, context);
        }
    }



    protected ImageSource(final AccessMode cacheMode, final BackupPathKeyListener context)
    {
        super(BufferedImage.class, (ResourceCache) context);
        if(cacheMode == null) ImageSource.this.cacheMode = AccessMode.ANY;
        else ImageSource.this.cacheMode = cacheMode;
    }


    /**
     * Declares the desired format of the buffered image
     * (images may be converted from one type to another)
     */
    public AccessMode getCacheMode()
    {
        return cacheMode;
    }

    public long getFileSize()
    {
        final Path file = getPath();
        return file != null && exists() ? file.toFile().length() : 0;
    }

    public Dimension getDimension(){
        return new Dimension(getWidth(), getHeight());
    }

    /** The image, read now when it is not loaded yet; null when it cannot be read. */
    public BufferedImage getImage()
    {
        return fetchImage();
    }

    /** Sets the image directly. */
    protected void setImage(final BufferedImage image)
    {
        setValue(image);
    }

    /** Gives this source a copy of another source's image. */
    void assignImage(final BufferedImage image)
    {
        setImage(image);
    }

    /** The image, read now when it is not loaded yet; null when it cannot be read. */
    public BufferedImage fetchImage()
    {
        return load();
    }

    /** Whether the image is there: its file exists, or, without a file, it is loaded. */
    public boolean exists()
    {
        final Path file = getPath();
        return file != null ? file.toFile().exists() : isReady();
    }

    /** Whether the image can be shown: it is there and its format is known. */
    public boolean isAvailable()
    {
        return exists() && getSourceFormat() != ImageFormat.UNKNOWN;
    }

    /** Whether only part of the image is at hand so far. */
    public boolean isPartial(final boolean thorough)
    {
        return thorough ? !isReady() : !isLoaded();
    }

    /** Gets the image ready: loads it now when {@code solid}, else in the background. */
    public boolean prepareImage(final boolean solid)
    {
        return prepare(solid);
    }

    /** The image, read now when it is not loaded yet. */
    public BufferedImage readImage()
    {
        return fetchImage();
    }

    @Override
    public ImageSource withListener(final Listener<? super BufferedImage> listener)
    {
        return addListener(listener);
    }

    @Override
    public ImageRequest getKey()
    {
        return getSource();
    }

    /** Keeps the image for the owner until it is removed again with {@link #removeOwner(Object)}. */
    public synchronized ImageSource addOwner(final Object owner)
    {
        owners.add(owner);
        return this;
    }

    public synchronized void removeOwner(final Object owner)
    {
        owners.remove(owner);
    }

    /** Drops the image content when no owner keeps it any more; returns whether it was dropped. */
    public synchronized boolean releaseIfUnused()
    {
        return owners.isEmpty() && discard(false);
    }

    /** Whether neither an owner nor a listener keeps the image: the cache's sweep drops it only then. */
    @Override
    public synchronized boolean isStale()
    {
        return owners.isEmpty() && super.isStale();
    }

    @Override
    public ImageFormat getSourceFormat()
    {
        final Path file = getPath();
        return file == null ? ImageFormat.UNKNOWN : ImageFormat.fromExtension(AppResources.format(file));
    }

    /** Whether the image is still in use. */
    public boolean isValid()
    {
        return isActive();
    }

    /** Whether the image is no longer in use. */
    public boolean isInvalid()
    {
        return !isValid();
    }

    /** The image, read now when it is not loaded yet. */
    public BufferedImage toImage()
    {
        return load();
    }

    /** Same as {@link #toImage()}. */
    public BufferedImage toBufferedImage()
    {
        return toImage();
    }

    /** Bytes the loaded image takes in memory; 0 when it is not loaded. */
    public long getMemoryUsage()
    {
        return getMemorySize(false);
    }

    /** Drops the loaded image to free its memory; it is read again when next needed. */
    public void flush()
    {
        discard(true);
        clearCache();
    }

    /** Whether the other resource stands for the same image. */
    protected <G> boolean isEquivalent(final Buffer2<G> other)
    {
        return isSameAs(other);
    }

    @Deprecated
    public abstract Path getPath();

    public abstract int getWidth();

    public abstract int getHeight();

    public static synchronized ImageSource getAnyInstance(){
        return MemoryImage.anyInstance;
    }

    public static synchronized ImageSource getDefaultInstance(){
        return MemoryImage.defaultInstance;
    }

    public static synchronized ImageSource getBlankInstance(){
        return MemoryImage.blankInstance;
    }

    public ImageSource loadFile(final File file, final ImageFormat imageFormat){
        throw new UnsupportedOperationException(messages[0]);
    }

    @Override
    public abstract ImageRequest getSource();

    @Override
    public ImageSource addListener(final Listener<? super BufferedImage> listener)
    {
        return (ImageSource) super.addListener(listener);
    }
    

}
