/*
 * Plain container of public image and point fields with no behaviour; callers read and write the
 * arrays, counts and images directly.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.util.List;

public class ScanData {
    public int width;
    public int height;
    public int[] xs;
    public int[] ys;
    public int count;
    public int capacity;
    public byte[] data;
    public byte[] mask;
    public int[] offsets;
    public int[] indices;
    public int[] labels;
    public int[] counts;
    public int frameIndex;
    public int pointCount;
    public BufferedImage image;
    public boolean[] visible;
    public double scale;
    public BufferedImage thumbnail;
    public List<Layer> layers;
}
