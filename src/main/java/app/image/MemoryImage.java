/*
 * Wraps an image already in memory as an image source that is never read from a file. The
 * constructor converts or redraws the given image into the cache mode's format and stores it once;
 * afterwards setImage and loadValue refuse to run and release and setLoaded do nothing, so the
 * pixels stay put. Three shared 8x8 filled instances serve as sentinels, each matched by its
 * subclass only by identity. loadFile writes the pixels out and hands back the registry's source
 * for that file.
 */
package app.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import unnamed.ColorUtil;
import unnamed.ImageFormat;
import unnamed.Log;

/**
 * An image that is held in memory
 */
class MemoryImage extends ImageSource
{
    private static final String[] messages2;

    static
    {
        // decodes the packed message strings, two packed parts with their own key
        final String[] decoded = new String[9];
        int count = 0;
        final String[] packedParts = {"", ""};
        // Each packed part has its own first segment length and XOR key; both parts fill the one
        // decoded array in turn.
        final int[] firstLengths = {63, 27};
        final int[] keys = {71, 97};
        java.util.Arrays.fill(decoded, "");
        for(int part = 0; part < packedParts.length; part++)
        {
            final String packed = packedParts[part];
            final int packedLength = packed.length();
            int segmentLength = firstLengths[part];
            int pos = -1;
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
                        case 0: salt = 124; break;
                        case 1: salt = 105; break;
                        case 2: salt = 84; break;
                        case 3: salt = 93; break;
                        case 4: salt = 48; break;
                        case 5: salt = 81; break;
                        default: salt = 50; break;
                    }
                    chars[i] = (char) (chars[i] ^ (keys[part] ^ salt));
                }
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if(pos >= packedLength) break;
                segmentLength = packed.charAt(pos);
            }
        }
        messages2 = decoded;
    }

    /**
     * Built during class initialisation against ResourceCache.registry;
     * ImageSource.getAnyInstance, getBlankInstance and getDefaultInstance return these objects.
     */
    static final MemoryImage anyInstance = new AnyMemoryImage(ColorUtil.createFilledImage(0x00, 8, 8), AccessMode.ANY, ResourceCache.registry);
    static final MemoryImage blankInstance = new BlankMemoryImage(ColorUtil.createFilledImage(0xffffffff, 8, 8), AccessMode.ANY, ResourceCache.registry);
    static final MemoryImage defaultInstance = new DefaultMemoryImage(ColorUtil.createFilledImage(0xffffffff, 8, 8), AccessMode.ANY, ResourceCache.registry);

    public MemoryImage(Image ram, final AccessMode cacheMode, final BackupPathKeyListener context)
    {
        super(cacheMode, context);
        final BufferedImage image;
        // A BufferedImage is converted by the cache mode; any other Image is drawn onto a new
        // image of the mode's type, so it must already report its size, since the BufferedImage
        // constructor rejects a width or height of zero or less.
        if(ram instanceof BufferedImage) image = cacheMode.convert((BufferedImage) ram);
        else {
            image = new BufferedImage(ram.getWidth(null), ram.getHeight(null), cacheMode.getImageType());
            Graphics graphics = image.getGraphics();
            graphics.drawImage(ram, 0, 0, null);
            graphics.dispose();
        }
        // Calls the parent's setImage, skipping this class's override, which always throws.
        super.setImage(image);
    }

    @Override
    protected void setImage(BufferedImage image)
    {
        // Pixels are fixed once the constructor has stored them.
        throw new UnsupportedOperationException(messages2[6]);
    }

    @Override
    public int getWidth()
    {
        return getImage().getWidth();
    }

    @Override
    public int getHeight()
    {
        return getImage().getHeight();
    }

    @Override
    public Path getPath()
    {
        return null;
    }

    @Override
    protected BufferedImage loadValue() throws IOException
    {
        // There is nothing to load; the image is set by the constructor.
        throw new UnsupportedOperationException(messages2[1]);
    }

    @Override
    void release()
    {
        // nothing to clean up
    }

    @Override
    public synchronized void setLoaded(boolean b)
    {
        // nothing to unload
    }

    @Override
    public Type getType()
    {
        return Type.RAM;
    }

    @Override
    protected <T> boolean isEquivalent(final Buffer2<T> other)
    {
        if(!(other instanceof MemoryImage)) return false;
        final MemoryImage ram = (MemoryImage) other;
        // Identity of the wrapped image object, not pixel equality, decides.
        if(getImage() != ram.getImage()) return false;
        return true;
    }


    @Override
    public long getByteSize(final boolean max)
    {
        // Counts data-buffer elements, whatever max is: an 8x8 image stored one int per pixel
        // gives 64.
        return getImage() != null ? getImage().getRaster().getDataBuffer().getSize() : 0;
    }

    @Override
    public String toString()
    {
        return messages2[8]
                + super.toString()
                + messages2[5]
                + (getImage() != null ? (messages2[3] + getImage().toString()) : messages2[2]);
    }

    @Override
    public boolean isPartial(boolean thorough)
    {
        return false;
    }

    @Override
    public ImageSource loadFile(final File file, final ImageFormat imageFormat)
    {
        if(getImage() == null) {
            Log.LOGGER.error(messages2[4]);
            return null;
        }
        ColorUtil.writeImage(getImage(), file, imageFormat);
        final ImageSource mything = ResourceCache.registry.get(ImageRequest.of(SourceKind.GENERIC, file.toPath()));
        // Marks the registry entry unloaded so that its next access reads the file just written
        // rather than an older copy kept under the same key; a missing file is only logged and the
        // source is still returned.
        mything.setLoaded(false);
        if(!mything.exists()) Log.LOGGER.error(messages2[0] + file);
        return mything;
    }

    @NotNull
    @Override
    public ImageRequest getSource()
    {
        // Without an image no request can be built, so a NullPointerException is thrown.
        if(getImage() == null) throw new NullPointerException(messages2[7]);
        return new ImageRequest(getImage());
    }

}
