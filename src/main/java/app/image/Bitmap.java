package app.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import annotations.NotNull2;
import annotations.Nullable2;
import app.math.Matrix4Store;
import app.math.PointD3;
import unnamed.Acceptor;

/**
 * A depth map kept in an image: every pixel holds one value packed into its colour channels
 * (24 bits in a {@link ColorSpace#STANDARD} image, all 32 bits with alpha in
 * {@link ColorSpace#FORMAT_V1}). The value is the distance in millimetres; 0 means no sample.
 */
public class Bitmap {

    @NotNull2
    protected final BufferedImage image;
    @NotNull2
    protected final ColorSpace colorSpace;
    /** A sealed bitmap is shared and must not be drawn into. */
    protected boolean sealed;

    protected Bitmap(@NotNull2 final BufferedImage image, @NotNull2 final ColorSpace colorSpace) {
        this.image = image;
        this.colorSpace = colorSpace;
    }

    protected Bitmap(@NotNull2 final Bitmap other) {
        this(other.image, other.colorSpace);
    }

    /** Wraps the image, or returns null for no image. */
    @Nullable2
    public static Bitmap create(@Nullable2 final BufferedImage image, @NotNull2 final ColorSpace colorSpace) {
        return image == null ? null : new Bitmap(image, colorSpace);
    }

    @Nullable2
    public static Bitmap fromImage(@Nullable2 final BufferedImage image, @NotNull2 final ColorSpace colorSpace) {
        return create(image, colorSpace);
    }

    @Nullable2
    public static Bitmap wrap(@Nullable2 final BufferedImage image, @NotNull2 final ColorSpace colorSpace) {
        return create(image, colorSpace);
    }

    @Nullable2
    public static Bitmap of(@Nullable2 final BufferedImage image, @NotNull2 final ColorSpace colorSpace) {
        return create(image, colorSpace);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int width() {
        return getWidth();
    }

    public int height() {
        return getHeight();
    }

    @NotNull2
    public BufferedImage getImage() {
        return image;
    }

    @NotNull2
    public BufferedImage toImage() {
        return image;
    }

    /** The image holding the packed values. */
    @NotNull2
    public BufferedImage pixels() {
        return image;
    }

    /** The packed value of a pixel (millimetres, 0 for no sample). */
    public int getValue(final int x, final int y) {
        final int argb = image.getRGB(x, y);
        return colorSpace.hasAlpha() ? argb : argb & 0xFFFFFF;
    }

    /** The value of a pixel as an unsigned number. */
    public double valueAt(final int x, final int y) {
        return Integer.toUnsignedLong(getValue(x, y));
    }

    /** The distance stored at a pixel in metres, 0 for no sample. */
    public double depthAt(final int x, final int y) {
        return valueAt(x, y) / 1000.0;
    }

    /** The quality of the sample of a pixel: a measured point, or no point where the pixel holds none. */
    public Appearance2 appearanceAt(final int x, final int y) {
        return depthAt(x, y) > 0 ? Appearance2.STANDARD : Appearance2.NOPOINT;
    }

    /**
     * The point a pixel of this bitmap, seen as an equirectangular panorama around the origin, holds:
     * at its distance in the direction of the pixel's centre, brought through the transform when one
     * is given. False (and the point left alone) without a sample or when the acceptor refuses it.
     */
    public boolean sampleInto(final Matrix4Store transform, final int x, final int y, final Acceptor acceptor,
            final PointD3 out) {
        final Appearance2 quality = appearanceAt(x, y);
        if (quality == Appearance2.NOPOINT || (acceptor != null && !acceptor.accepts(quality))) {
            return false;
        }
        final double distance = depthAt(x, y);
        final double azimuth = (x + 0.5) / getWidth() * 2 * Math.PI - Math.PI;
        final double elevation = Math.PI / 2 - (y + 0.5) / getHeight() * Math.PI;
        final double horizontal = distance * Math.cos(elevation);
        out.set(horizontal * Math.cos(azimuth), horizontal * Math.sin(azimuth), distance * Math.sin(elevation));
        if (transform != null) {
            transform.transform(out);
        }
        return true;
    }

    /**
     * Draws a point, given relative to the panorama's centre, into this bitmap seen as an
     * equirectangular panorama: the pixel in its direction gets its distance, unless a nearer
     * point is there already. Points of quality {@link Appearance2#NOPOINT} are left out.
     */
    public void addPoint(final float x, final float y, final float z, final Appearance2 quality) {
        if (sealed) {
            throw new IllegalStateException("sealed bitmap");
        }
        if (quality == Appearance2.NOPOINT) {
            return;
        }
        final double horizontal = Math.hypot(x, y);
        final double distance = Math.sqrt(horizontal * horizontal + (double) z * z);
        if (distance <= 0) {
            return;
        }
        final double azimuth = Math.atan2(y, x);
        final double elevation = Math.atan2(z, horizontal);
        final int w = getWidth();
        final int h = getHeight();
        final int px = Math.min(w - 1, (int) ((azimuth + Math.PI) / (2 * Math.PI) * w));
        final int py = Math.min(h - 1, (int) ((Math.PI / 2 - elevation) / Math.PI * h));
        final long mm = Math.round(distance * 1000.0);
        final long max = colorSpace.hasAlpha() ? 0xFFFFFFFFL : 0xFFFFFFL;
        final int value = (int) Math.min(max, Math.max(1L, mm));
        final double old = valueAt(px, py);
        if (old == 0 || Integer.toUnsignedLong(value) < old) {
            image.setRGB(px, py, colorSpace.hasAlpha() ? value : (value & 0xFFFFFF) | 0xFF000000);
        }
    }

    /**
     * A copy scaled to the given width, keeping the aspect ratio. Without smoothing each pixel
     * takes the value of the nearest source pixel, so that depth values are never blended.
     */
    @NotNull2
    public Bitmap scale(final int width, final boolean smooth) {
        final int w = Math.max(1, width);
        final int h = Math.max(1, (int) Math.round((double) getHeight() * w / getWidth()));
        final int type = colorSpace.hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        final BufferedImage out = new BufferedImage(w, h, type);
        if (smooth) {
            final Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
        } else {
            for (int y = 0; y < h; y++) {
                final int sy = Math.min(getHeight() - 1, (int) ((long) y * getHeight() / h));
                for (int x = 0; x < w; x++) {
                    final int sx = Math.min(getWidth() - 1, (int) ((long) x * getWidth() / w));
                    out.setRGB(x, y, image.getRGB(sx, sy));
                }
            }
        }
        return new Bitmap(out, colorSpace);
    }

    @NotNull2
    public Bitmap scaled(final int width, final boolean smooth) {
        return scale(width, smooth);
    }

    @NotNull2
    public static Bitmap resize(@NotNull2 final Bitmap bitmap, final int width, final boolean smooth) {
        return bitmap.scale(width, smooth);
    }
}
