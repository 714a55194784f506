/*
 * Stores points with colors and ids in three parallel fixed-capacity arrays indexed by position,
 * where count marks how many slots are filled. add and removeLast move count. trim then cuts the
 * arrays down to count and can shuffle them, and swap keeps all three arrays aligned. The getters
 * return the internal arrays, and the range getters return them directly only when the request
 * spans exactly 0 to count. configure is a standalone helper that pads an attribute set.
 */
package unnamed;

import app.math.Color3f2;
import app.math.PointF3;
import java.awt.Color;
import java.util.Arrays;
import java.util.Random;

public class PointCloud {

    private PointF3[] points;
    private Color3f2[] colors;
    private int[] ids;
    /**
     * capacity is the allocated array length, set once in the constructor; count must stay at or
     * below it.
     */
    private int count, capacity;
    public Project2 listener;   
    private Random random;

    public int size() {
        return count;
    }

    /** Pads the attributes with unused bytes so that a point takes the given number of bytes. */
    public static void configure(AttributeSet attributes, int pointBytes) {
        int used = 0;
        for (ExtendedRecord attribute : attributes.getAttributes())
            used += attribute.getNumber();
        // Example: attributes of 12 and 4 with pointBytes 20 add one UNDEFINED attribute of 4;
        // with pointBytes 16 or less nothing is added.
        if (pointBytes > used)
            attributes.addAttribute(new ExtendedRecord(AttributeKind.UNDEFINED, pointBytes - used, DataType.GENERIC, Encoding.DEFAULT));
    }
    
    public PointCloud(int capacity) {
        this.points = new PointF3[capacity];
        this.colors = new Color3f2[capacity];
        this.ids = new int[capacity];
        this.count = 0;
        this.capacity = capacity;
        random = new Random();
    }

    /**
     * count must be below capacity, since the arrays never grow. Coordinates are narrowed to
     * float.
     */
    public void add(double x, double y, double z, int color, int id) {
        this.points[count] = new PointF3((float)x, (float)y, (float)z);
        Color c = new Color(color);
        // java.awt.Color reads the int as packed RGB, so 0xFF8000 becomes red 1.0, green about
        // 0.502 and blue 0.
        this.colors[count] = new Color3f2(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f);
        this.ids[count] = id;
        count++;
    }

    /**
     * Only moves count back; the slot's objects stay in the arrays until overwritten by add or cut
     * by trim.
     */
    public void removeLast() {
        count--;
    }

    public float getX(int index) {
        return this.points[index].x;
    }

    public float getY(int index) {
        return this.points[index].y;
    }

    public float getZ(int index) {
        return this.points[index].z;
    }

    public float getLastX() {
        return this.getX(this.count - 1);
    }

    public float getLastY() {
        return this.getY(this.count - 1);
    }

    public float getLastZ() {
        return this.getZ(this.count - 1);
    }

    public void trim(boolean randomise) {
        boolean devMode = FeatureFlags.isEnabled();
        resize:
        {
            // An empty cloud drops all three arrays, so getPoints and getColors then return null.
            if (this.count == 0) {
                this.points =  null;
                this.colors = null;
                this.ids = null;
                if(!devMode)
                    break resize;
            }
            // Copies only the first count entries, so afterwards each array's length equals count.
            if (this.count < this.capacity) {
                this.points = Arrays.copyOfRange(this.points, 0, this.count);
                this.colors = Arrays.copyOfRange(this.colors, 0, this.count);
                this.ids = Arrays.copyOfRange(this.ids, 0, this.count);
            }
        }
        if(randomise)
            shuffle();
    }

    private void shuffle() {
        boolean devMode = FeatureFlags.isEnabled();
        int length = this.count;
        // Fisher-Yates shuffle: for each length from count down to 2, a random slot in [0, length)
        // is swapped into position length - 1. The loop only covers the first count entries.
        for (boolean first = true; (first && devMode) || length > 1; first = false, length--)
        {
            int index = this.random.nextInt(length);
            swap(length - 1, index);
        }
    }

    // Swap two entries together with their colors and ids
    private void swap(int pos1, int pos2) {
        PointF3 tempPoint = this.points[pos1];
        this.points[pos1] = this.points[pos2];
        this.points[pos2] = tempPoint;

        Color3f2 tempColor = this.colors[pos1];
        this.colors[pos1] = this.colors[pos2];
        this.colors[pos2] = tempColor;

        int tempId = this.ids[pos1];
        this.ids[pos1] = this.ids[pos2];
        this.ids[pos2] = tempId;
    }

    public PointF3[] getPoints() {
        return this.points;
    }

    public Color3f2[] getColors() {
        return this.colors;
    }

    public PointF3[] getPointRange(int start, int end) {
        PointF3[] temp = null;
        // A full range returns the internal array itself, which before trim can be longer than
        // count. Any other range is a copy with end exclusive.
        temp = (start == 0 && end == this.count) ? this.points : Arrays.copyOfRange(this.points, start, end);
        return temp;
    }

    public Color3f2[] getColorRange(int start, int end) {
        return (start == 0 && end == this.count) ? this.colors : Arrays.copyOfRange(this.colors, start, end);
    }        
}
