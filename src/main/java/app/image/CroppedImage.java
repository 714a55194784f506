/*
 * Presents a rectangular region of another image source as an image source of its own. The backing
 * source is not held; it is looked up in the shared context from the stored request on each call,
 * and type, path and partial queries go to it. Loading subscribes this crop to the backing,
 * fetches the backing's whole image and cuts the region out with lenient bounds, while width and
 * height fall back to the region's numbers until an image exists.
 */
package app.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import unnamed.ColorUtil;
import unnamed.Log;

class CroppedImage extends ImageSource implements Listener<BufferedImage> 
{
    /**
     * Request for the uncropped image, used to look the backing up in the context.
     */
    private final ImageRequest source;
    /**
     * x and y give the top-left corner, z the width and w the height; zero or negative sizes are
     * resolved in crop.
     */
    private final IntTuple4 region;
    private static final String[] messages3;

    @NotNull
    public ImageSource getBacking()
    {
        return getContext().get(source);
    }

    @Override
    public BackupPathKeyListener getContext()
    {
        return (BackupPathKeyListener) super.getContext();
    }

    CroppedImage(final ImageRequest source, final IntTuple4 region, final BackupPathKeyListener context)
    {
        super(source.mode, context);
        assert source != null;
        assert region != null;

        this.source = source;
        this.region = region;
    }

    @Override
    public boolean isPartial(boolean thorough)
    {
        return getBacking().isPartial(thorough);
    }

    @Override
    public Type getType()
    {
        return getBacking().getType();
    }

    @Override
    public Path getPath()
    {
        return getBacking().getPath();
    }

    @Override
    protected <G> boolean isEquivalent(final Buffer2<G> other)
    {
        if(!(other instanceof CroppedImage)) return false;
        final CroppedImage that = (CroppedImage) other;
        // Equal backing request and equal region; pixels are not compared.
        if(!this.source.equals(that.source) || !this.region.equals(that.region)) return false;
        return true;
    }

    @Override
    public long getByteSize(final boolean max)
    {
        // With max the crop claims no size; otherwise it reports the backing's whole size, not the
        // region's share.
        return max ? 0 : getBacking().getByteSize(false);
    }


    @Override
    protected void unsubscribe()
    {
        getBacking().removeListener(this);
    }

    @Override
    public String toString()
    {
        return String.format(messages3[0], region.toString(), super.toString(), getBacking().toString());
    }

    /**
     * Subregion of source image
     * Bound checking is lenient
     */
    BufferedImage crop(final BufferedImage image)
    {
        if (image == null) return null;

        int w = region.z, h = region.w;
        int x = region.x, y = region.y;

        if (w == 0 || w > image.getWidth()) w = image.getWidth();
        // A negative width counts back from the right edge: on an image 100 wide with x 10 and
        // width -5, w becomes 100 - 10 - 5 = 85.
        if (w < 0) w = image.getWidth() - x + w;
        if (h == 0 || h > image.getHeight()) h = image.getHeight();
        if (h < 0) h = image.getHeight() - y + h;

        // Keeps the region inside the image: a zero width on that image first becomes 100, then
        // 100 - 10 = 90.
        if (x + w > image.getWidth()) w = image.getWidth() - x;
        if (y + h > image.getHeight()) {
            Log.LOGGER.debug(messages3[1] + region.toString());
            h = image.getHeight() - y;
        }
        // With x or y at or past the edge the size falls to zero or below and is forced to 1; if
        // subImage still fails, crop returns null.
        if (w <= 0) w = 1;
        if (h <= 0) h = 1;

        try
        {
            final BufferedImage cropped = ColorUtil.subImage(image, x, y, w, h);
            return cropped;
        } catch (Exception error){
            return null;
        }
    }

    @Override
    protected BufferedImage loadValue() throws IOException
    {
        // Subscribes to the backing before fetching so later changes reach this crop; the fetch
        // loads the backing's full image when needed.
        return crop(getBacking().addListener(this).fetchImage());
    }

    @Override
    public CroppedImage addListener(@NotNull final Listener<? super BufferedImage> e)
    {
        super.addListener(e);
        // Ties the backing's updates to this crop as soon as anything listens here.
        getBacking().addListener(this);
        return this;
    }

    @Override
    public void removeListener(final Listener<? super BufferedImage> listener)
    {
        super.removeListener(listener);
    }

    @Override
    public boolean isReady()
    {
        // When not ready itself, the crop detaches from the backing and answers with the backing's
        // readiness.
        if(getBacking() != null && !super.isReady())
        {
            getBacking().removeListener(this);
            return getBacking().isReady();
        }
        return true;
    }

    @Override
    public int getWidth()
    {
        // Before any image is loaded, the region's raw width is returned, which can be zero or
        // negative.
        return getImage() != null ? getImage().getWidth() : region.z;
    }

    @Override
    public int getHeight()
    {
        return getImage() != null ? getImage().getHeight() : region.w;
    }

    @Override
    public boolean matches(final Buffer2<? extends BufferedImage> other)
    {
        // The other resource is tested against the backing, not against this crop.
        return isValid() && getBacking() != null &&
                getBacking().isEquivalent(other);
    }

    @NotNull
    @Override
    public ImageRequest getSource()
    {
        // Carries the region as the transform, so ImageSource.create turns this request back into
        // a crop over the untransformed request.
        return new ImageRequest(source.source, getCacheMode(), region, source.isShared());
    }

    static
    {
        // decodes the packed message strings
        final String[] decoded = new String[2];
        int count = 0;
        final String packed = "";
        final int packedLength = packed.length();
        int segmentLength = 11;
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
                    case 0: salt = 94; break;
                    case 1: salt = 56; break;
                    case 2: salt = 35; break;
                    case 3: salt = 37; break;
                    case 4: salt = 3; break;
                    case 5: salt = 118; break;
                    default: salt = 36; break;
                }
                chars[i] = (char) (chars[i] ^ (107 ^ salt));
            }
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if(pos >= packedLength) break;
            segmentLength = packed.charAt(pos);
        }
        messages3 = decoded;
    }
}
