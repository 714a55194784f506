/*
 * Static helpers for a raster export path. They cover size and scale math built on a cosine
 * factor, single-colour evaluation through ColorSampler, and PNG output. exportFrame draws a list
 * of points into a fresh image and writes it at full resolution. It then passes the image to
 * saveImagePair, which writes two smaller copies. compareImages measures how far one Bitmap
 * deviates from another pixel by pixel and saves a colour-coded map of that deviation. All log
 * text and path tokens come from a table that the static initialiser builds once.
 */
package app.image;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import app.math.IntPoint;
import app.math.PackedPoint;
import app.math.PointD2;
import unnamed.BackgroundTask;
import unnamed.ColorSampler;
import unnamed.ImageFormat;
import unnamed.ImageWriter;
import unnamed.Log;
import unnamed.Projection;
import unnamed.TimeUtil2;

public class ImageTools
{
    private final static String[] messages;

    public static IntPoint computeSize(final int imageWidth, final int imageHeight, final int baseSize, final int textureWidth, final double mapRadius, final double mercatorRadius, final int sizeLimit, final int minSize)
    {
        // Example: with textureWidth 1000, imageHeight 500 and mapRadius equal to mercatorRadius,
        // the cosine is 1, so worldLength is about 6.283 and worldHeight about 3.1416. With
        // baseSize 1000, width is (int)(500 / 6.283) = 79 and height is (int)(500 / 3.1416) = 159.
        // A cosine near zero makes width huge, and the (int) cast saturates at Integer.MAX_VALUE
        // before the clamp.
        final double worldLength = 2.0 * Math.PI * (Math.cos(Math.PI * (textureWidth / 2.0 - imageHeight) / (double) textureWidth) * mapRadius) / mercatorRadius;
        final double worldHeight = Math.PI * mapRadius / mercatorRadius;
        int width = (int) (0.5 * baseSize / worldLength);
        int height = (int) (0.5 * textureWidth / worldHeight);
        // The upper bound minSize is applied before the lower bound sizeLimit, so sizeLimit wins
        // when it is the larger one. A negative width from a negative cosine also ends at
        // sizeLimit.
        if (width > minSize) width = minSize;
        if (height > minSize) height = minSize;
        if (width < sizeLimit) width = sizeLimit;
        if (height < sizeLimit) height = sizeLimit;
        return new IntPoint(width, height);
    }
    public static PointD2 computeParams(final int imageWidth, final int imageHeight, final int baseSize, final int textureWidth, final double mapRadius)
    {
        // Uses the same cosine factor as computeSize but divides by baseSize, and divides the
        // height by textureWidth, instead of dividing both by a Mercator radius.
        final double worldLength = 2.0 * Math.PI * (Math.cos(Math.PI * (textureWidth / 2.0 - imageHeight) / (double) textureWidth) * mapRadius) / baseSize;
        final double worldHeight = Math.PI * mapRadius / textureWidth;
        return new PointD2(worldLength, worldHeight);
    }

    /**
     * Protected, so only subclasses and this package can construct it.
     */
    protected ImageTools() { }
    public static int evaluate(final float largeObjectiveValue, final ColorSpace cs, final PointQuality appearance)
    {
        final ColorSampler sampler = new ColorSampler(cs, largeObjectiveValue);
        // When sampler.count() exceeds one the result is 0. Otherwise the sampler is read at (0.5,
        // 0.5).
        if (sampler.count() > 1) return 0;
        return sampler.sample(0.5, 0.5, cs, appearance);
    }

    public static int evaluateRgb(final float r, final float g, final float b, final int width, final int height, final ColorSpace cs)
    {
        // The Euclidean length of the colour vector, so (3, 4, 0) gives 5. Together with the
        // projected uv, it selects the sample.
        final double largeObjectiveValue = Math.sqrt(r * r + g * g + b * b);
        final PointD2 uv = Projection.project(r, g, b, width, height);
        return ColorSampler.sampleAt(cs, largeObjectiveValue, uv.x, uv.y, width, height);
    }

    public static void exportFrame(final BackgroundTask backgroundTask, final float scale, final List<PackedPoint> tasks, final String baseFileName, final String suffix, final int aArg, final boolean stdDev, final ColorSpace cs, final PointQuality appearance)
    {
        final long startTime = Calendar.getInstance().getTimeInMillis();
        final BufferedImage map;
        // Types 2 and 1 are BufferedImage.TYPE_INT_ARGB and TYPE_INT_RGB, so alpha is kept only
        // when the colour space has it. Height is half the width by integer division, so both 4096
        // and 4097 give 2048 rows.
        if (cs.hasAlpha())
            map = new BufferedImage(aArg, aArg / 2, 2);
        else
            map = new BufferedImage(aArg, aArg / 2, 1);
        final Bitmap image = Bitmap.fromImage(map, cs);
        // Without a Bitmap nothing is drawn or written.
        if (image == null)
        {
            Log.LOGGER.error(messages[15]);
            return;
        }
        String fileName = "";

        for (final PackedPoint task : tasks)
        {
            image.addPoint(task.x, task.y, task.z, appearance);
        }
        if (baseFileName.endsWith(messages[16]))
            fileName = baseFileName.substring(0, baseFileName.length() - messages[1].length());
        else
            fileName = baseFileName;

        // The full-resolution PNG is written from map, the image that was passed to
        // Bitmap.fromImage.
        final Path fullResPath = Paths.get(fileName + messages[6] + ImageFormat.PNG.getExtension());
        ImageWriter.write(map, fullResPath.toFile(), ImageFormat.PNG);
        // Elapsed time covers image creation, drawing and this write, but not the downscaled
        // copies.
        TimeUtil2.logElapsed(messages[10], startTime);

        saveImagePair(image, fullResPath);
    }

    // Writes two downscaled copies of the image next to the given path.
    public static void saveImagePair(@Nullable Bitmap image, final Path full)
    {
        if (image != null)
        {
            // Widths up to 2048 only log a warning, and the copies are still made.
            if (image.getWidth() <= 2048) {
                Log.LOGGER.warn(messages[5] + full + messages[0] + image.getWidth());
            }
            // Widths above 5000 give copies of 4096 and then 2048, as for an 8192-wide image.
            // Other widths give 2048 and then 1024. The second copy is resized from the first, not
            // from the source.
            final int size = (image.getWidth() > 5000) ? 4096 : 2048;
            Bitmap image2 = Bitmap.resize(image, size, false);
            // If the token is absent, String.replace returns the path unchanged, so the copy is
            // written to the same path as its source.
            final Path smallFile = Paths.get(full.toString().replace(messages[11], messages[12]));
            ImageWriter.write(image2.getImage(), smallFile.toFile(), ImageFormat.PNG);
            final Path tinyFile = Paths.get(smallFile.toString().replace(messages[13], messages[8]));
            ImageWriter.write(Bitmap.resize(image2, size / 2, false).getImage(), tinyFile.toFile(), ImageFormat.PNG);
        }
        else
        {
            Log.LOGGER.error(messages[3]);
        }
    }

    // Mean relative difference over the samples that are non-zero in both images; also writes a difference map.
    public static double compareImages(final Bitmap orig, final Bitmap result)
    {
        Bitmap orig2 = orig;
        Bitmap result2 = result;
        // Only widths are compared, and the wider image is resized to the narrower width. Heights
        // are not checked, so result2 must be at least as tall as orig2 for the loops below.
        if (orig2.getWidth() != result2.getWidth())
        {
            Log.LOGGER.warn(messages[2]);
            if (orig2.getWidth() > result2.getWidth()) {
                orig2 = Bitmap.resize(orig2, result2.getWidth(), true);
            }
            if (result2.getWidth() > orig2.getWidth()) {
                result2 = Bitmap.resize(result2, orig2.getWidth(), true);
            }
        }

        // Pixels skipped below keep 0 here, so they appear as zero difference in the map.
        final float[][] diffs = new float[orig2.getWidth()][orig2.getHeight()];

        Log.LOGGER.debug(String.format(messages[14], orig2.getWidth(), orig2.getHeight()));
        float avgDiff = 0.0f;
        float maxDiff = 1e-10f;
        int avgs = 0;

        for (int x = 0; x < orig2.getWidth(); ++x) {
            for (int y = 0; y < orig2.getHeight(); y++) {
                final double largeObjectiveValue1 = orig2.getValue(x, y);
                final double largeObjectiveValue2 = result2.getValue(x, y);
                if (largeObjectiveValue1 != 0 && largeObjectiveValue2 != 0) {
                    // The difference is relative to the original, so 200 against 150 gives 0.25.
                    // Requiring both values to be non-zero keeps the division defined and leaves
                    // pixels where either side is zero out of the mean.
                    final float diff = (float) (Math.abs(largeObjectiveValue1 - largeObjectiveValue2) / largeObjectiveValue1);
                    avgDiff += diff;
                    maxDiff = Math.max(maxDiff, diff);
                    diffs[x][y] = diff;
                    ++avgs;
                }
            }
        }

        // With no pixel counted there is no mean, so this returns 0 and writes no map.
        if (avgs == 0)
        {
            Log.LOGGER.error(messages[7]);
            return 0;
        }

        avgDiff /= avgs;

        // The second figure is the percentage of pixels counted, so 50 of a 100 by 100 image gives
        // 0.5.
        Log.LOGGER.debug(String.format(messages[9], 100.0 * avgDiff, (100f * avgs) / orig2.getWidth() / orig2.getHeight()));

        // Type 5 is TYPE_3BYTE_BGR. Each pixel's colour comes from its difference divided by the
        // mean, so 1.0 marks a pixel at the average.
        final BufferedImage image = new BufferedImage(orig2.getWidth(), orig2.getHeight(), 5);
        for (int x2 = 0; x2 < orig2.getWidth(); ++x2) {
            for (int y2 = 0; y2 < orig2.getHeight(); ++y2) {
                image.setRGB(x2, y2, ImageWriter.toColor(diffs[x2][y2] / avgDiff).getRGB());
            }
        }
        // The file name is a table prefix followed by the mean difference.
        ImageWriter.save(image, new StringBuilder(messages[4]).append(avgDiff).toString());
        return avgDiff;
    }
    static
    {
        // Decodes the packed message table; it comes in two segments, each part preceded by its length.
        final String[] decoded = new String[17];
        int count = 0;
        final String[] packedSegments = { "", "" };
        final char[] firstLengths = { '\u0014', '\b' };
        final int[] seeds = { 4, 57 };
        // Pre-filling keeps every slot non-null even if fewer parts are decoded.
        java.util.Arrays.fill(decoded, "");
        // count keeps running across both segments, so the second segment's parts follow the first
        // segment's parts in the table.
        for (int segment = 0; segment < packedSegments.length; segment++) {
            final String packed = packedSegments[segment];
            final int packedLength = packed.length();
            // Each segment takes its first length from firstLengths, and each later length is read
            // from the character right after a part.
            char partLength = firstLengths[segment];
            int offset = -1;
            if (packed.length() > 0)
            while (true) {
                offset++;
                final char[] chars = packed.substring(offset, offset + partLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    final int key;
                    switch (i % 7) {
                        case 0:
                            key = 115;
                            break;
                        case 1:
                            key = 63;
                            break;
                        case 2:
                            key = 104;
                            break;
                        case 3:
                            key = 23;
                            break;
                        case 4:
                            key = 11;
                            break;
                        case 5:
                            key = 9;
                            break;
                        default:
                            key = 34;
                            break;
                    }
                    // The key comes from the index modulo 7 and is combined with this segment's
                    // seed.
                    chars[i] = (char) (chars[i] ^ (seeds[segment] ^ key));
                }
                decoded[count++] = new String(chars).intern();
                offset += partLength;
                if (offset >= packedLength) {
                    break;
                }
                partLength = packed.charAt(offset);
            }
        }
        messages = decoded;
    }
}
