/*
 * Counts values into equal-width bins that start at min, and tracks the total count, the largest
 * bin count (peak) and a running sum for the mean. The bins can come from a raw count array, from
 * the gray levels of image pixels picked out by a bitmap mask, or from double values with optional
 * flags, where only entries flagged 1 are counted. Most value paths go through addValue, which
 * rounds each value to the nearest bin. Static helpers build 256-bin gray-level counts from
 * images, byte buffers and lists. filterPeaks smooths the bins with a box kernel and keeps local
 * maxima; findNearestPeak scans outward from the middle bin; loadText and describe read and write
 * the fields as key-prefixed text lines using the keys table.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;
import app.math.IntPoint;
import app.image.Bitmap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class Histogram {

    /**
     * Count per bin; after addValue, bin i holds the values that round to min + i * binWidth.
     */
    private int[] bins;
    private double min;
    private double max;
    private double binWidth;
    private long total;
    /**
     * Largest bin count. Most constructors start it at Integer.MIN_VALUE so the first count always
     * replaces it, while reset sets it to 0.
     */
    private int peak;
    /**
     * Feeds getMean. addValue adds the raw value, while the array constructors add each count
     * times its bin's left edge, min + binWidth * i.
     */
    private double sum;
    /**
     * One ConfigStore per bin, created whenever a constructor sizes bins; reset clears it to null.
     */
    private ConfigStore[] entries;
    /**
     * Indexed text table: loadText uses entry 7 as the key/value separator and other entries as
     * field names, and describe uses a different set of entries as line prefixes.
     */
    private static final String[] keys;

    // Decodes the key strings used by loadText and describe.
    static {
        // Each chunk of partLength characters is XORed with key ^ mask, where mask cycles through
        // seven constants by character position. After a chunk, the next source character gives
        // the length of the following chunk. When the first source runs out, decoding switches
        // once to a second source with key 9 and chunk length 12, then stops.
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 9;
        int pos = -1;
        int key = 97;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            String part = packed.substring(++pos, pos + partLength);
            char[] chars = part.toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) break;
            packed = "";
            packedLength = packed.length();
            partLength = 12;
            pos = -1;
            key = 9;
            lastBlock = true;
        }
        keys = decoded;
    }

    /**
     * Returns the internal array itself, so writes through it change the counts without updating
     * total, peak or sum.
     */
    public int getBins()[] {
        return bins;
    }

    public double getMin() {
        return min;
    }
    public double getMax() {
        return max;
    }
    public double getBinWidth() {
        return binWidth;
    }
    public int getPeak() {
        return peak;
    }
    public long getTotal() {
        return total;
    }

    public int getBinCount() {
        return bins != null ? bins.length : 0;
    }

    /**
     * Returns 0 both for an index out of range and when no bins exist, so callers cannot tell an
     * empty bin from a missing one.
     */
    public int getBin(int i) {
        return bins != null && i >= 0 && i < bins.length ? bins[i] : 0;
    }
    public double getMean() {
        // An empty histogram gives a mean of 0 rather than NaN.
        return total == 0 ? 0 : sum / total;
    }

    public Histogram() {
        reset();
    }

    /**
     * Leaves sum untouched; loadText zeroes it separately after calling this.
     */
    public void reset() {
        binWidth = 0.0;
        min = 0.0;
        max = 0.0;
        total = 0;
        bins = null;
        peak = 0;
        entries = null;
    }
    /**
     * Empty grid of size bins. For example, size 10, width 0.5 and min 2 give max 7.
     */
    public Histogram(int size, double binWidth, double min) {
        this.binWidth = binWidth;
        this.min = min;
        this.max = this.min + this.binWidth * size;
        this.total = 0;
        this.bins = new int[size];
        this.peak = Integer.MIN_VALUE;
        this.entries = new ConfigStore[size];
        for (int i = 0; i < size; i++) this.entries[i] = new ConfigStore();
    }

    /**
     * Copies the counts and derives the totals from them. For example, bins {2, 3} with width 1
     * and min 10 give total 5, peak 3 and sum 2*10 + 3*11 = 53. A null array leaves only min and
     * binWidth set.
     */
    public Histogram(int[] bins, double binWidth, double min) {
        reset();
        this.binWidth = binWidth;
        this.min = min;
        if (bins != null) {
            this.max = this.min + this.binWidth * bins.length;
            peak = Integer.MIN_VALUE;
            this.bins = new int[bins.length];
            this.total = 0L;
            for (int i = 0; i < bins.length; i++) {
                this.bins[i] = bins[i];
                if (this.bins[i] > peak) peak = this.bins[i];
                total += bins[i];
                sum += bins[i] * (this.min + this.binWidth * i);
            }
            entries = new ConfigStore[this.bins.length];
            for (int i = 0; i < this.bins.length; i++) entries[i] = new ConfigStore();
        }

    }

    /**
     * Keeps the given array without copying it and trusts the given total and peak; only sum is
     * recomputed from the bin left edges. smooth and filterPeaks build their results this way.
     */
    public Histogram(
            int[] bins,
            double min,
            double max,
            double binWidth,
            long total,
            int peak) {
        this.bins = bins;
        this.min = min;
        this.max = max;
        this.binWidth = binWidth;
        this.total = total;
        this.peak = peak;
        this.sum = 0.0;
        if (bins != null) {
            for (int i = 0; i < bins.length; i++) this.sum += bins[i] * (this.min + this.binWidth * i);
            this.entries = new ConfigStore[bins.length];
            for (int i = 0; i < bins.length; i++) this.entries[i] = new ConfigStore();
        }
    }

    /**
     * Builds a fixed 256-bin gray-level histogram with width 1 over 0 to 255, counting only pixels
     * whose bitmap value is nonzero. A null bitmap leaves all bins at zero.
     */
    public Histogram(@Nullable Bitmap bitmap, BufferedImage img, int offset) {
        bins = new int[256];
        min = 0.0;
        max = 255.0;
        binWidth = 1.0;
        total = 0L;
        peak = Integer.MIN_VALUE;
        if (bitmap == null) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int iw = img.getWidth(), ih = img.getHeight();
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) {
            if (bitmap.getValue(x, y) == 0) continue;
            // Each bitmap cell is mapped to an image pixel through SphereMap.tileCoordinate, using
            // offset and the image width, so the bitmap and image sizes may differ.
            IntPoint pt = SphereMap.tileCoordinate(x, y, 0, w, offset, iw);
            int rgb = img.getRGB(pt.x, pt.y);
            Color c = new Color(rgb);
            int gray = ColorUtil.toGray(c.getRed(), c.getGreen(), c.getBlue());
            // Clamps the top so a gray value of 256 or more still lands in the last bin.
            if (gray >= 256) gray = 255;
            bins[gray]++;
            if (bins[gray] > peak) peak = bins[gray];
            total++;
        }
    }

    /**
     * The first pass finds min and max over the counted values; only entries whose flag equals 1
     * take part when flags is given, so flags must be at least as long as values.
     */
    public Histogram(double[] values, short[] flags, int bins) {
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
        peak = Integer.MIN_VALUE;
        total = 0;
        this.bins = new int[bins];
        if (flags == null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] < min) min = values[i];
                if (values[i] > max) max = values[i];
            }
        } else {
            for (int i = 0; i < values.length; i++)
                if (flags[i] == 1) {
                    if (values[i] < min) min = values[i];
                    if (values[i] > max) max = values[i];
                }
        }
        // Dividing by bins - 1 lets rounding put min in bin 0 and max in the last bin. For
        // example, values from 0 to 10 with 11 bins give width 1, and 10 maps to index 10.
        binWidth = (max - min) / (bins - 1);
        if (flags == null)
            for (int i = 0; i < values.length; i++) addValue(values[i]);
        else
            for (int i = 0; i < values.length; i++)
                if (flags[i] == 1) addValue(values[i]);


    }

    /**
     * Same two-pass scheme, but the bin count is derived from the given width instead.
     */
    public Histogram(double[] values, short[] flags, double binWidth) {
        this.binWidth = binWidth;
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
        peak = Integer.MIN_VALUE;
        total = 0;
        if (flags == null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] < min) min = values[i];
                if (values[i] > max) max = values[i];
            }
        } else {
            for (int i = 0; i < values.length; i++)
                if (flags[i] == 1) {
                    if (values[i] < min) min = values[i];
                    if (values[i] > max) max = values[i];
                }
        }
        // For example, values from 0 to 10 with width 2 give (int) 5 + 1 = 6 bins, and addValue
        // maps 10 to index 5.
        bins = new int[(int) ((max - min) / this.binWidth) + 1];
        if (flags == null)
            for (int i = 0; i < values.length; i++) addValue(values[i]);
        else
            for (int i = 0; i < values.length; i++)
                if (flags[i] == 1) addValue(values[i]);

    }

    /**
     * Fixed grid that ignores the data's own range; values whose rounded index falls outside it
     * are dropped by addValue.
     */
    public Histogram(double[] values, short[] flags, int bins, double binWidth, double min) {
        this.binWidth = binWidth;
        this.min = min;
        this.max = this.min + this.binWidth * bins;
        total = 0;
        this.bins = new int[bins];
        peak = Integer.MIN_VALUE;
        if (flags == null)
            for (int i = 0; i < values.length; i++) addValue(values[i]);
        else
            for (int i = 0; i < values.length; i++)
                if (flags[i] == 1) addValue(values[i]);
    }
    /**
     * Rounds to the nearest bin centre, so with min 0 and width 1, 2.4 goes to bin 2 and 2.5 to
     * bin 3. Only in-range indices change the counts, peak, min, max, sum and total. The index is
     * returned even when out of range, so callers can see whether the value was dropped.
     */
    public int addValue(double v) {
        int x = (int) Math.round((v - min) / binWidth);
        if (x >= 0 && x < bins.length) {
            bins[x]++;
            if (bins[x] > peak) peak = bins[x];
            if (v < min) min = v;
            if (v > max) max = v;
            sum += v;
            total++;
        }
        return x;
    }

    /**
     * Trims from each end the bins whose running count stays below percentage of the total, then
     * widens the result to at least minLength. Returns {rmin, rmax}, where each is the last bin
     * trimmed from its side, or the end index if none was trimmed.
     */
    public static int[] findWindow(int[] bins, double percentage, int minLength) {
        int count = 0, rmin = 0, rmax = bins.length - 1;
        for (int i = 0; i < bins.length; i++) count += bins[i];
        double threshold = percentage * count;
        count = 0;
        // For example, bins {1,1,8,1,1} with percentage 0.2 give a threshold of 2.4; bins 0 and 1
        // sum to 2, so rmin becomes 1, and by symmetry rmax becomes 3.
        for (int i = 0; i < bins.length; i++) {
            if (count + bins[i] >= threshold) break;
            count += bins[i];
            rmin = i;
        }
        count = 0;
        for (int i = bins.length - 1; i >= 0; i--) {
            if (count + bins[i] >= threshold) break;
            count += bins[i];
            rmax = i;
        }
        // With minLength 4 in that example, 3 - 1 < 4 sets rmin to -1, so the window becomes {0,
        // 4}.
        if (rmax - rmin < minLength) {
            rmin = rmax - minLength;
            if (rmin < 0) {
                rmin = 0;
                rmax = minLength;
            }
        }
        return new int[] { rmin, rmax };
    }

    /**
     * Counts every pixel's gray level from ColorUtil.toGray, clamping the top at 255.
     */
    public static int[] imageHistogram(BufferedImage img) {
        int[] hist = new int[256];
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) {
            int rgb = img.getRGB(x, y);
            Color c = new Color(rgb);
            int gray_value = ColorUtil.toGray(c.getRed(), c.getGreen(), c.getBlue());
            if (gray_value >= 256) gray_value = 255;
            hist[gray_value]++;
        }

        return hist;
    }

    /**
     * The rectangle may extend past the image; pixels outside it are skipped rather than read.
     */
    public static int[] regionHistogram(BufferedImage img, int xstart, int ystart, int w, int h) {
        int[] hist = new int[256];
        for (int x = xstart; x < xstart + w; x++) {
            if (x < 0 || x >= img.getWidth()) continue;
            for (int y = ystart; y < ystart + h; y++) {
                if (y < 0 || y >= img.getHeight()) continue;
                int rgb = img.getRGB(x, y);
                Color c = new Color(rgb);
                int gray_value = ColorUtil.toGray(c.getRed(), c.getGreen(), c.getBlue());
                if (gray_value >= 256) gray_value = 255;
                hist[gray_value]++;
            }
        }
        return hist;
    }

    public static int[] bytesHistogram(byte[] data, int width, int height, boolean countZero) {
        int hist[] = new int[256];
        for (int i = 0; i < width * height; i++) {
            // Subtracting Byte.MIN_VALUE shifts the signed range to 0..255: -128 becomes 0 and 127
            // becomes 255, while the byte 0xFF (-1) becomes 127. Exactly width * height bytes are
            // read.
            int v = data[i] - Byte.MIN_VALUE;
            if (v >= 256) v = 255;
            // Zero is counted only when countZero is set.
            if (v != 0 || countZero) hist[v]++;
        }

        return hist;
    }

    /**
     * Same gray-level counting as imageHistogram, taking the color from each Point2's getRgb.
     */
    public static int[] colorHistogram(List<Point2> pts) {
        int[] hist = new int[256];
        for (Point2 pt : pts) {
            Color c = new Color(pt.getRgb());
            int gray_value = ColorUtil.toGray(c.getRed(), c.getGreen(), c.getBlue());
            if (gray_value >= 256) gray_value = 255;
            hist[gray_value]++;
        }
        return hist;
    }

    /**
     * Each Integer is treated as a packed RGB color.
     */
    public static int[] rgbHistogram(List<Integer> data) {
        int[] hist = new int[256];
        for (Integer value : data) {
            Color c = new Color(value);
            int gray_value = ColorUtil.toGray(c.getRed(), c.getGreen(), c.getBlue());
            if (gray_value >= 256) gray_value = 255;
            hist[gray_value]++;
        }
        return hist;
    }

    /**
     * Uses each value directly as a bin index; values of 255 or more are skipped, so bin 255
     * always stays zero.
     */
    public static int[] valueHistogram(List<Integer> data) {

        int[] hist = new int[256];
        for (Integer value : data) {
            if (value >= 255) continue;
            hist[value]++;
        }
        return hist;
    }

    private static final Color backgroundColor = Color.BLACK,
            barColor = Color.GREEN;
    private static final boolean debug=false;
    private static final Stroke lineStroke = new BasicStroke(1.0f);

    /**
     * Draws the bins into a size-by-size RGB image and saves it as JPG through
     * ColorUtil.saveImage. The axis range from axis_min to axis_max is scaled to the image width,
     * and bar heights are scaled so the tallest bin reaches baseLine, 80% of the image height.
     */
    public void renderChart(double axis_min, double axis_max, int size, String path, Color background, Color bar, boolean filled, Stroke stroke) {
        double binWidth = this.binWidth;
        int maxvalue = 0;
        if (CollectionUtils.getFlags() != null) {
            Counter.setValue(Counter.getValue() + 1);
        }
        for (int i = 0; i < this.bins.length; i++) if (bins[i] > maxvalue) maxvalue = bins[i];
        int chartSize = size, barSize = size;
        int baseLine = (int) (barSize * 0.8f);
        BufferedImage bitmap = new BufferedImage(chartSize, barSize, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bitmap.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Two extra points sit on the bottom row before and after the bins, so the filled polygon
        // closes along the base.
        int[] x = new int[bins.length + 2], y = new int[bins.length + 2];
        double range = axis_max - axis_min;
        double barwidth = binWidth * chartSize / range;
        double e1 = (min - axis_min) * chartSize / range;
        x[0] = (int) e1;
        y[0] = barSize - 1;
        for (int i = 0; i < this.bins.length; i++) {

            // Each bin moves the x position by one axis unit in pixels.
            e1 += chartSize / range;
            x[i + 1] = (int) e1;
            y[i + 1] = barSize - 1 - (int) ((float) baseLine * this.bins[i] / maxvalue);
        }
        x[this.bins.length + 1] = (int) e1;
        y[this.bins.length + 1] = barSize - 1;
        g.setColor(bar);
        if (!filled) {
            g.setStroke(stroke);
            for (int i = 0; i < x.length - 1; i++) g.drawLine(x[i], y[i], x[i + 1], y[i + 1]);
        } else {
            Polygon chartShape = new Polygon(x, y, x.length);
            g.fillPolygon(chartShape);
        }
        g.dispose();

        ColorUtil.saveImage(bitmap, path, ImageFormat.JPG);
    }

    /**
     * With both the axis range and the image size equal to bins.length, each bin takes one pixel.
     * For example, 256 bins give a 256x256 outline chart.
     */
    public void saveChart(String path) {
        int size = bins.length;
        renderChart(this.min, this.min + bins.length, size, path, backgroundColor, barColor, false, lineStroke);
    }

    /**
     * Box sum, not average, over kernel bins around each bin, skipping neighbours outside the
     * array. For example, kernel 3 on {1,2,3} gives {3,6,5}. With an even kernel the window is
     * lopsided: kernel 4 covers i-2 to i+1.
     */
    private Histogram smooth(int kernel) {
        int peak = Integer.MIN_VALUE, total = 0;
        int size = bins.length;
        int half = kernel / 2;
        int[] h2 = new int[size];
        for (int i = 0; i < size; i++) {
            int r = 0;
            for (int j = 0; j < kernel; j++) {
                int x = i - half + j;
                if (x < 0 || x >= size) continue;
                r += bins[x];
            }
            h2[i] = r;
            if (r > peak) peak = r;
            total += r;
        }
        return new Histogram(h2, this.min, this.max, this.binWidth, total, peak);
    }

    /**
     * Keeps the local maxima of the smoothed bins, optionally drops weak ones, then lets taller
     * peaks erase nearby lower ones. The result holds smoothed heights at the kept peaks and zero
     * elsewhere, on the same grid.
     */
    public Histogram filterPeaks(int kernel, boolean percent, double threshold) {

        Histogram h2 = smooth(kernel);
        int[] bins2 = h2.getBins();
        // Holds the tallest smoothed bin, which the percent cut is measured against.
        int total2 = h2.getPeak();
        int half = kernel / 2;
        int total = 0, peak = Integer.MIN_VALUE;
        int size = this.bins.length;
        int[] bins = new int[size];
        boolean[] flags = new boolean[size];
        for (int i = 0; i < size; i++) {
            // Bins that are empty in the raw counts are never peaks, even when their smoothed
            // value is high.
            if (this.bins[i] <= 0) continue;
            boolean ispeak = false;
            // Interior bins and the first bin accept ties, so every bin on a flat top counts, but
            // the last bin must be strictly above its left neighbour.
            if (i == 0) {
                if (bins2[1] <= bins2[0]) ispeak = true;
            } else if (i == size - 1) {
                if (bins2[i - 1] < bins2[i]) ispeak = true;
            } else if (bins2[i - 1] <= bins2[i] && bins2[i + 1] <= bins2[i])
                ispeak = true;

            if (ispeak) {
                bins[i] = bins2[i];
                flags[i] = true;
                if (bins[i] > peak) peak = bins[i];
                total++;
            }
        }

        if (percent) {
            // For example, threshold 0.1 with a tallest smoothed bin of 200 drops peaks at or
            // below 20.
            int truncate = (int) (threshold * total2);
            for (int i = 0; i < bins.length; i++) if (flags[i] && bins2[i] <= truncate) {
                bins[i] = 0;
                flags[i] = false;
            }
        }

        // Peaks sorted by descending height, with their bin indices alongside.
        List<Integer> selectedbins = new ArrayList<Integer>();
        List<Integer> selecteds = new ArrayList<Integer>();
        for (int i = 0; i < bins.length; i++) {
            if (!flags[i]) continue;
            int value = bins[i];
            int j = -1, jc = 0;
            for (int bin : selectedbins) {
                // Strict comparison places a new value after existing equal ones, so equal peaks
                // stay in index order.
                if (value > bin) {
                    j = jc;
                    break;
                }
                jc++;
            }
            if (j == -1) {
                selectedbins.add(value);
                selecteds.add(i);
            } else {
                selectedbins.add(j, value);
                selecteds.add(j, i);
            }
        }
        // Higher peaks suppress unconfirmed neighbours within half a kernel.
        boolean[] flags2 = new boolean[size];
        for (int i = 0; i < flags.length; i++) {
            flags2[i] = false;
        }
        // Going from the tallest peak down, each listed peak clears every neighbour within half
        // bins that is not yet confirmed in flags2, even when that peak was itself cleared
        // earlier. A peak is confirmed only if its flag is still set when its turn comes.
        for (int i = 0; i < selecteds.size(); i++) {
            int index = selecteds.get(i);
            for (int j = -half; j <= half; j++) {
                if (j == 0) continue;
                int k = index + j;
                if (k < 0 || k >= flags.length) continue;
                if (flags2[k]) continue;
                flags[k] = false;
            }
            flags2[index] = flags[index];
        }
        int[] bins3 = new int[size];
        int total3 = 0, peak3 = Integer.MIN_VALUE;
        for (int i = 0; i < flags.length; i++) {
            int v = 0;
            if (flags[i]) v = bins[i];
            bins3[i] = v;
            // total3 sums the kept heights rather than counting peaks.
            total3 += v;
            if (v > peak3) peak3 = v;
        }
        Histogram result = new Histogram(bins3, min, max, binWidth, total3, peak3);

        if (Counter.getValue() == 0) {
            CollectionUtils.setFlags(new int[1]);
        }
        return result;
    }

    /**
     * Builds a histogram from text in the format read by loadText.
     */
    public static Histogram fromText(String txt) {
        Histogram histogram = new Histogram();
        histogram.loadText(txt);
        return histogram;
    }

    /**
     * Each line is split on the separator entry; the value is taken only when the split gives
     * exactly two tokens, so a numeric key without a value fails to parse. Unknown keys are
     * ignored, and fields that are not present keep their reset values.
     */
    public void loadText(String text) {

        this.reset();
        this.sum = 0.0;
        int bins = 0;
        String data = "";
        String[] lines = text.split("\n");

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String[] tokens = line.split(keys[7]);
            String key = tokens[0];
            String value = tokens.length == 2 ? tokens[1] : "";
            if (key.equals(keys[5])) {
                bins = Integer.parseInt(value.trim());
            } else if (key.equals(keys[2])) {
                this.min = Double.parseDouble(value.trim());
            } else if (key.equals(keys[9])) {
                this.max = Double.parseDouble(value.trim());
            } else if (key.equals(keys[11])) {
                this.binWidth = Double.
                        parseDouble(value.trim());
            } else if (key.equals(keys[0])) {
                this.total = Long.parseLong(value.trim());
            } else if (key.equals(keys[1])) {
                this.sum = Double.parseDouble(value.trim());
            } else if (key.equals(keys[16])) {
                this.peak = Integer.parseInt(value.trim());
            } else if (key.equals(keys[3])) {
                data = value.trim();
            }
        }
        // A missing or non-positive size leaves bins null; the data line is only parsed into an
        // array sized by the size key.
        if (bins > 0) {
            this.bins = new int[bins];
            if (!CollectionUtils.isEmpty(data)) {
                String[] values = data.split("");
                for (int i = 0; i < values.length; i++) this.bins[i] = Integer.parseInt(values[i].trim());
            }
            entries = new ConfigStore[bins];
        }

    }

    /**
     * Emits size, min, max, width, total, sum and peak, each on its own prefixed line, then a line
     * of the bin counts. bins must be non-null.
     */
    public List<String> describe() {
        int size = bins.length;

        List<String> result = new ArrayList<String>();

        result.add(keys[4] + size);
        result.add(keys[12] + this.min);
        result.add(keys[14] + this.max);
        result.add(keys[8] + this.binWidth);
        result.add(keys[6] + this.total);
        result.add(keys[10] + this.sum);
        result.add(keys[15] + this.peak);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(bins[i]);
            if (i < size - 1) sb.append("");
        }
        String chartdata = sb.toString();
        result.add(keys[13] + chartdata);
        return result;
    }

    /**
     * Searches from the middle bin toward the last bin and toward bin 0, and returns whichever
     * result is closer to the middle; a tie goes to the lower side. For example, with 10 bins
     * (centre 5), hits at 7 and 2 give 7.
     */
    public int findNearestPeak(int threshold) {
        int bincount = getBinCount();
        int center = bincount / 2;
        int ip = searchNeighbor(this.getBins(), center, bincount - 1, bincount, center, true, threshold);
        int in = searchNeighbor(this.getBins(), center, 0, bincount, center, true, threshold);
        int d0 = Math.abs(ip - center), d1 = Math.abs(in - center);
        return d0 < d1 ? ip : in;
    }

    /**
     * Scans the window from center - radius to center + radius, clipped to 0 and count - 1, from
     * left to right, and returns the first bin above threshold, or -1. For example, center 10 with
     * radius 3 scans bins 7 to 13.
     */
    public static int findPeakIndex(
            int[] bins,
            int center,
            int radius, int count, int threshold) {
        int i = 1;
        int min = Math.max(center - i * radius, 0);
        int max = Math.min(center + i * radius, count - 1);
        int result = -1;
        for (int j = min; j <= max; j++) {
            final int peak = bins[j];
            if (peak <= 0) continue;
            if (peak > threshold) {
                result = j;
                break;
            }
        }
        return result;
    }
    /**
     * Steps from center toward i0, including center itself, skipping indices out of range and bins
     * at zero or below. With inc set, the first bin above threshold is returned at once. Otherwise
     * the result is the tallest bin that is strictly above the bin at limit, or limit itself. In
     * findNearestPeak, limit is the centre, so a centre above threshold is returned by both
     * searches.
     */
    public static int searchNeighbor(int[] bins, int center, int i0, int count, int limit, boolean inc, int threshold) {
        int i = i0 < center ? -1 : 1, j = 0, k = limit;
        int limitpeak = k != -1 ? bins[k] : Integer.MIN_VALUE;
        for (j = 0; j <= Math.abs(i0 - center); j++) {
            int i1 = center + i * j;
            if (i1 < 0 || i1 >= count) continue;
            int peak = bins[i1];
            if (peak <= 0) continue;
            if (inc && peak > threshold) {
                k = i1;
                break;
            }
            if (peak > limitpeak) {
                limitpeak = peak;
                k = i1;
            }
        }
        return k;
    }
}
