package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the histogram of the point counts of octree nodes: the counts from {@code from} to
 * {@code to} are cut into bins, and each bin shows how many nodes (or, balanced, how many points)
 * fall into it.
 */
public class HistogramRenderer {
    private final int bins;
    private final Color color;
    private final long maxCount;
    private List<PriorityResult> entries = new ArrayList<>();

    /**
     * @param bins     the number of bins
     * @param color    the colour of the bars, null for the default
     * @param maxCount the highest count of a node
     */
    public HistogramRenderer(int bins, Color color, long maxCount) {
        // At least one bin, so the array is never empty and the bin division never divides by
        // zero.
        this.bins = Math.max(1, bins);
        this.color = color;
        this.maxCount = maxCount;
    }

    public void setEntries(List<PriorityResult> entries) {
        // Null counts as no entries. The list given is kept and used as it is.
        this.entries = entries == null ? new ArrayList<>() : entries;
    }

    /**
     * @param width    the width of the image; it is half as high
     * @param color    the colour of the bars, null for that of this renderer
     * @param logScale bar heights on a logarithmic scale
     * @param padding  the empty margin around the bars, in pixels
     * @param alpha    the opacity of the bars, from 0 to 1
     * @param from     the lowest count shown
     * @param to       the highest count shown, 0 or less for the highest count of a node
     * @param balance  weigh each node by its points rather than counting it once
     */
    public BufferedImage render(int width, Color color, boolean logScale, int padding, double alpha, long from,
            long to, boolean balance) {
        int w = Math.max(1, width);
        // The image is half as high as it is wide: width 300 gives 300 x 150. Widths under 2 give
        // a height of 1.
        int h = Math.max(1, w / 2);
        // When to is not above from, the range runs to the highest node count, but always at least
        // one past from. For from 10, to 0 and maxCount 500, high is 500.
        long high = to > from ? to : Math.max(from + 1, maxCount);
        double[] values = new double[bins];
        for (PriorityResult entry : entries) {
            long count = entry.getCount();
            // Both ends of the range are included.
            if (count < from || count > high) {
                continue;
            }
            // For from 0, high 99 and 10 bins, count 57 gives 57 * 10 / 100 = 5. The product is
            // taken in long, and min keeps the result within the last bin.
            int bin = (int) Math.min(bins - 1, (count - from) * bins / (high - from + 1));
            // Balanced mode adds the node's count, so the bars show points rather than nodes.
            values[bin] += balance ? count : 1;
        }
        double top = 0;
        for (int i = 0; i < bins; i++) {
            // log1p keeps empty bins at 0 and a single node at about 0.69.
            values[i] = logScale ? Math.log1p(values[i]) : values[i];
            top = Math.max(top, values[i]);
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        Color base = color != null ? color : this.color != null ? this.color : Color.BLUE;
        // Alpha is clamped to 0..1, then scaled to 0..255: 0.5 gives 128.
        int a = (int) Math.round(255 * Math.max(0, Math.min(1, alpha)));
        g.setColor(new Color(base.getRed(), base.getGreen(), base.getBlue(), a));
        // Padding of half the image or more still leaves a plot of one pixel.
        int plotW = Math.max(1, w - 2 * padding);
        int plotH = Math.max(1, h - 2 * padding);
        // With every bin empty, top stays 0, nothing is drawn and the image stays fully
        // transparent. This also avoids dividing by zero.
        for (int i = 0; i < bins && top > 0; i++) {
            // Bar edges come from integer division, so the bars tile the plot without gaps. 300
            // pixels over 7 bins give edges at 0, 42, 85 and so on.
            int x0 = padding + i * plotW / bins;
            int x1 = padding + (i + 1) * plotW / bins;
            int barH = (int) Math.round(plotH * values[i] / top);
            // Bars grow up from the bottom of the plot and are at least one pixel wide.
            g.fillRect(x0, padding + plotH - barH, Math.max(1, x1 - x0), barH);
        }
        g.dispose();
        return image;
    }

    /** Same as {@link #render}. */
    public BufferedImage createImage(int width, Color color, boolean logScale, int padding, double alpha, long from,
            long to, boolean balance) {
        return render(width, color, logScale, padding, alpha, from, to, balance);
    }
}
