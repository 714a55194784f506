package app.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.math.Matrix4Store;
import app.math.PointD3;
import unnamed.Acceptor;

/**
 * A depth map kept in an image: every pixel holds one value packed into its colour channels
 * (24 bits in a {@link ColorSpace#STANDARD} image, all 32 bits with alpha in
 * {@link ColorSpace#FORMAT_V1}). The value is the distance in millimetres; 0 means no sample.
 */
public class Bitmap {

    @NotNull
    protected final BufferedImage image;
    @NotNull
    protected final ColorSpace colorSpace;
    /** A sealed bitmap is shared and must not be drawn into. */
    protected boolean sealed;

    protected Bitmap(@NotNull final BufferedImage image, @NotNull final ColorSpace colorSpace) {
        this.image = image;
        this.colorSpace = colorSpace;
    }

    protected Bitmap(@NotNull final Bitmap other) {
        // Shares the other bitmap's image rather than copying its pixels; the new bitmap starts
        // unsealed.
        this(other.image, other.colorSpace);
    }

    /** Wraps the image, or returns null for no image. */
    @Nullable
    public static Bitmap create(@Nullable final BufferedImage image, @NotNull final ColorSpace colorSpace) {
        // No image gives no bitmap.
        return image == null ? null : new Bitmap(image, colorSpace);
    }

    @Nullable
    public static Bitmap fromImage(@Nullable final BufferedImage image, @NotNull final ColorSpace colorSpace) {
        return create(image, colorSpace);
    }

    @Nullable
    public static Bitmap wrap(@Nullable final BufferedImage image, @NotNull final ColorSpace colorSpace) {
        return create(image, colorSpace);
    }

    @Nullable
    public static Bitmap of(@Nullable final BufferedImage image, @NotNull final ColorSpace colorSpace) {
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

    @NotNull
    public BufferedImage getImage() {
        return image;
    }

    @NotNull
    public BufferedImage toImage() {
        return image;
    }

    /** The image holding the packed values. */
    @NotNull
    public BufferedImage pixels() {
        return image;
    }

    /** The packed value of a pixel (millimetres, 0 for no sample). */
    public int getValue(final int x, final int y) {
        final int argb = image.getRGB(x, y);
        // With alpha all 32 bits count; without, the top byte is masked off, so 0xFF0003E8 reads
        // as 1000 mm.
        return colorSpace.hasAlpha() ? argb : argb & 0xFFFFFF;
    }

    /** The value of a pixel as an unsigned number. */
    public double valueAt(final int x, final int y) {
        // Read unsigned, so a 32-bit value such as 0xFFFFFFFF is 4294967295, not -1.
        return Integer.toUnsignedLong(getValue(x, y));
    }

    /** The distance stored at a pixel in metres, 0 for no sample. */
    public double depthAt(final int x, final int y) {
        // Millimetres to metres: 1500 gives 1.5.
        return valueAt(x, y) / 1000.0;
    }

    /** The quality of the sample of a pixel: a measured point, or no point where the pixel holds none. */
    public PointQuality appearanceAt(final int x, final int y) {
        return depthAt(x, y) > 0 ? PointQuality.STANDARD : PointQuality.NOPOINT;
    }

    /**
     * The point a pixel of this bitmap, seen as an equirectangular panorama around the origin, holds:
     * at its distance in the direction of the pixel's centre, brought through the transform when one
     * is given. False (and the point left alone) without a sample or when the acceptor refuses it.
     */
    public boolean sampleInto(final Matrix4Store transform, final int x, final int y, final Acceptor acceptor,
            final PointD3 out) {
        final PointQuality quality = appearanceAt(x, y);
        if (quality == PointQuality.NOPOINT || (acceptor != null && !acceptor.accepts(quality))) {
            return false;
        }
        final double distance = depthAt(x, y);
        // the direction of the pixel's centre as SphereMap.worldToSphere projects it (y up)
        final PointD3 direction = new PointD3();
        // The azimuth falls from nearly 2 pi at column 0 to nearly 0 at the last; the elevation
        // runs from nearly +pi/2 at the top row to nearly -pi/2 at the bottom.
        unnamed.ArrayUtils.fromSpherical(2 * Math.PI * (1 - (x + 0.5) / getWidth()), Math.PI * (0.5 - (y + 0.5) / getHeight()), direction);
        // The direction's axes are remapped: x negated, and y and z swapped.
        out.set(-direction.x * distance, direction.z * distance, direction.y * distance);
        if (transform != null) {
            transform.transform(out);
        }
        return true;
    }

    /**
     * The points of every step-th pixel (see {@link #sampleInto}), each coloured from the colour
     * panorama, whose first and last margin columns repeat the other side. With clip only the points
     * whose direction lies inside the pyramid that the corners span from the centre are kept. The
     * progress (0 to 100) is told under the label. Null when there are fewer than three corners.
     */
    @Nullable
    public java.util.List<unnamed.ColoredVertex> renderSamples(@Nullable final BufferedImage colors, final int margin,
            @Nullable final Matrix4Store transform, @Nullable final Acceptor acceptor,
            @NotNull final java.util.List<PointD3> corners, final int step, final boolean clip,
            @Nullable final String label, @Nullable final java.util.function.BiConsumer<Float, String> progress) {
        // Fewer than three corners span no pyramid.
        if (corners.size() < 3) {
            return null;
        }
        final int n = corners.size();
        final double[][] normals = new double[n][];
        for (int i = 0; i < n; i++) {
            final PointD3 a = corners.get(i), b = corners.get((i + 1) % n);
            // The normal of each side face: the cross product of neighbouring corners, the last
            // wrapping to the first.
            normals[i] = new double[] { a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x };
        }
        // the pyramid opens toward the corners: the one opposite it has the same signs and is left out
        final PointD3 centre = new PointD3();
        // The corners' sum, not their mean; only its direction is used, in the dot product below.
        for (final PointD3 c : corners) {
            centre.add(c);
        }
        // A step below 1 is taken as 1.
        final int w = getWidth(), h = getHeight(), d = Math.max(1, step);
        final java.util.List<unnamed.ColoredVertex> result = new java.util.ArrayList<>();
        final PointD3 local = new PointD3();
        for (int y = 0; y < h; y += d) {
            for (int x = 0; x < w; x += d) {
                // Points are clipped in the bitmap's own frame, and only kept points are
                // transformed.
                if (!sampleInto(null, x, y, acceptor, local) || clip && (!inside(normals, local) || centre.x * local.x + centre.y * local.y + centre.z * local.z <= 0)) {
                    continue;
                }
                final PointD3 out = new PointD3(local);
                if (transform != null) {
                    transform.transform(out);
                }
                final unnamed.ColoredVertex v = new unnamed.ColoredVertex();
                v.addPoint((float) out.x, (float) out.y, (float) out.z);
                if (colors != null) {
                    // The colour column skips the margins: colours 1040 wide with margin 8 and a
                    // bitmap 512 wide give x 256 the column 8 + 256 * 1024 / 512 = 520.
                    final int cw = Math.max(1, colors.getWidth() - 2 * margin);
                    final int cx = Math.min(colors.getWidth() - 1, margin + (int) ((long) x * cw / w));
                    final int cy = Math.min(colors.getHeight() - 1, (int) ((long) y * colors.getHeight() / h));
                    v.setColor(colors.getRGB(cx, cy));
                }
                result.add(v);
            }
            if (progress != null) {
                // Told once per sampled row, so with a step the last value can stay below 100: h
                // 10 and step 4 end at 90.
                progress.accept(100f * (y + 1) / h, label);
            }
        }
        return result;
    }

    /** Whether the direction lies on the same side of every face of the pyramid. */
    private static boolean inside(final double[][] normals, final PointD3 p) {
        // A direction on a face's plane (dot 0) decides nothing; if every face gives 0, the
        // direction counts as inside.
        int sign = 0;
        for (final double[] nv : normals) {
            final double s = nv[0] * p.x + nv[1] * p.y + nv[2] * p.z;
            final int sg = s > 0 ? 1 : s < 0 ? -1 : 0;
            if (sg != 0 && sign != 0 && sg != sign) {
                return false;
            }
            if (sg != 0) {
                sign = sg;
            }
        }
        return true;
    }

    /**
     * Draws a point, given relative to the panorama's centre, into this bitmap seen as an
     * equirectangular panorama: the pixel in its direction gets its distance, unless a nearer
     * point is there already. Points of quality {@link PointQuality#NOPOINT} are left out.
     */
    public void addPoint(final float x, final float y, final float z, final PointQuality quality) {
        // A sealed bitmap is shared, so drawing into it throws.
        if (sealed) {
            throw new IllegalStateException("sealed bitmap");
        }
        if (quality == PointQuality.NOPOINT) {
            return;
        }
        final double horizontal = Math.hypot(x, y);
        final double distance = Math.sqrt(horizontal * horizontal + (double) z * z);
        // A point at the centre has no direction and is skipped.
        if (distance <= 0) {
            return;
        }
        final int w = getWidth();
        final int h = getHeight();
        // its pixel as SphereMap.worldToSphere projects it (y up), as sampleInto reads it back
        final app.math.PointD2 pixel = unnamed.SphereMap.worldToSphere(x, y, z, w, h);
        // Columns wrap round the panorama, negative ones included; rows past the bottom are
        // clamped to the last.
        final int px = Math.floorMod((int) pixel.x, w);
        final int py = Math.min(h - 1, (int) pixel.y);
        // Metres rounded to millimetres: 1.2345 m gives 1235.
        final long mm = Math.round(distance * 1000.0);
        final long max = colorSpace.hasAlpha() ? 0xFFFFFFFFL : 0xFFFFFFL;
        // At least 1, so a drawn point is never read as 'no sample', and at most what 24 or 32
        // bits hold.
        final int value = (int) Math.min(max, Math.max(1L, mm));
        final double old = valueAt(px, py);
        // An empty pixel takes any point; otherwise only a nearer one replaces it.
        if (old == 0 || Integer.toUnsignedLong(value) < old) {
            // Without alpha the top byte is set opaque; getValue masks it off again.
            image.setRGB(px, py, colorSpace.hasAlpha() ? value : (value & 0xFFFFFF) | 0xFF000000);
        }
    }

    /**
     * A copy scaled to the given width, keeping the aspect ratio. Without smoothing each pixel
     * takes the value of the nearest source pixel, so that depth values are never blended.
     */
    @NotNull
    public Bitmap scale(final int width, final boolean smooth) {
        final int w = Math.max(1, width);
        // The height keeps the aspect ratio and is at least 1: 2000 x 1000 scaled to 500 gives
        // 250.
        final int h = Math.max(1, (int) Math.round((double) getHeight() * w / getWidth()));
        final int type = colorSpace.hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        final BufferedImage out = new BufferedImage(w, h, type);
        if (smooth) {
            final Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
        } else {
            // Nearest-neighbour copying keeps every packed value exactly as stored.
            for (int y = 0; y < h; y++) {
                final int sy = Math.min(getHeight() - 1, (int) ((long) y * getHeight() / h));
                for (int x = 0; x < w; x++) {
                    // Long arithmetic keeps x * width from overflowing for large images.
                    final int sx = Math.min(getWidth() - 1, (int) ((long) x * getWidth() / w));
                    out.setRGB(x, y, image.getRGB(sx, sy));
                }
            }
        }
        // The copy has its own image and starts unsealed.
        return new Bitmap(out, colorSpace);
    }

    @NotNull
    public Bitmap scaled(final int width, final boolean smooth) {
        return scale(width, smooth);
    }

    @NotNull
    public static Bitmap resize(@NotNull final Bitmap bitmap, final int width, final boolean smooth) {
        return bitmap.scale(width, smooth);
    }
}
