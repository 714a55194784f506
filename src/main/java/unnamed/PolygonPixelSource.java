/*
 * Adapts a list of points into a ValueSource. The constructor hands the points to PropertyParser,
 * then takes the export profile, bounds, index table, sample array and optional java.awt.Polygon
 * out of the returned map, using keyNames entries as keys. Once header, valid bounds and data are
 * all present the source is ready. From then on every per-index and statistic accessor delegates
 * to PropertyParser with the stored data, indices and flipped flag; before that they return 0,
 * 0.0f or null.
 */
package unnamed;

import app.math.PointF3;
import java.awt.Polygon;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class PolygonPixelSource implements ValueSource {
    /**
     * Default for fixBounds in the two-argument constructor; false unless the static initializer
     * sets it.
     */
    public static boolean enabled;

    private ExportProfile header;
    private BoundingBox2 geometry;
    private int[] indices;
    private Polygon polygon;
    private Object data;
    private boolean flipped;
    /**
     * Map keys used by the constructor by fixed position, 0 through 5, so their order must match
     * those lookups.
     */
    private static final String[] keyNames;

    static {
        // Decodes the lookup keys of the parsed property map from two encoded tables.
        String[] tempNames = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char key = 5;
        int pos = -1;
        // Entries the decoding does not produce keep this fill value, so keyNames never holds
        // null.
        java.util.Arrays.fill(tempNames, "");
        outer:
        while (true) {
            if (encoded.length() == 0) { keyNames = tempNames; break; }
            int salt = 100;
            pos++;
            String chunk = encoded.substring(pos, pos + key);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                // A chunk of at most one character is decoded before the bound is checked.
                for (int index = 0; (charCount <= 1 && index == 0) || index < charCount; index++) {
                    char c = chars[index];
                    char mask;
                    switch (index % 7) {
                        case 0: mask = 'e'; break;
                        case 1: mask = 'E'; break;
                        case 2: mask = '5'; break;
                        case 3: mask = 'n'; break;
                        case 4: mask = 4; break;
                        case 5: mask = '['; break;
                        default: mask = 13;
                    }
                    chars[index] = (char) (c ^ (salt ^ mask));
                }
                String decoded = new String(chars).intern();
                tempNames[count++] = decoded;
                pos += key;
                if (mode == 0) {
                    if (pos >= encodedLength) {
                        keyNames = tempNames;
                        PolygonPixelSource.enabled = true;
                        break outer;
                    }
                    key = encoded.charAt(pos);
                } else {
                    if (pos < encodedLength) {
                        key = encoded.charAt(pos);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = encoded.length();
                    key = 11;
                    pos = -1;
                }
                salt = 53;
                pos++;
                chunk = encoded.substring(pos, pos + key);
                mode = 0;
            }
        }
    }

    @Override
    public ExportProfile getHeader() { return header; }

    @Override
    public BoundingBox2 getGeometry() { return geometry; }

    public PolygonPixelSource(List<?> points, boolean flipped) {
        this(points, flipped, enabled);
    }

    public PolygonPixelSource(List<?> points, boolean flipped, boolean fixBounds) {
        Counter[] counters=Centroids.getCounters();
        // Gives indices a non-null value even when parsing stops early.
        indices = new int[4];

        if (CollectionUtils.isEmpty(points)) { return; }
        this.flipped = flipped;

        Map<String, Object> properties = PropertyParser.parse(points, this.flipped, fixBounds);
        header = (ExportProfile) ((properties != null) ? properties.get(keyNames[2]) : null);
        // Each early return leaves header, geometry or data null, so isReady stays false and all
        // accessors return their defaults.
        if (header == null) { return; }

        geometry = (BoundingBox2)properties.get(keyNames[5]);
        if (!BoundingBox2.isValid(geometry)) { return; }
        indices = (int[])properties.get(keyNames[3]);

        // Flipped sources read a byte[] sample array and others a float[]; PropertyParser receives
        // the same flipped flag to interpret it.
        if (flipped) {
            data = (byte[])properties.get(keyNames[0]);
            if (counters != null) {
                data = (float[])properties.get(keyNames[4]);
            }
        } else {
            data = (float[])properties.get(keyNames[4]);
        }

        polygon = (Polygon)properties.get(keyNames[1]);
    }

    @Override
    public boolean isReady() {
        return BoundingBox2.isValid(geometry) && (header != null) && (data != null);
    }

    @Override
    public boolean containsPoint(double d, double d2) {
        // Coordinates are multiplied by 10000 before the polygon test, so the polygon's vertices
        // must be in that scale.
        return (polygon != null) ? polygon.contains(10000 * d, 10000 * d2) : containsInBounds(d, d2);
    }

    @Override
    public double valueAtPoint(double d, double d2) {
        return computeValueAt(d, d2);
    }

    @Override
    public boolean hasValues() {
        return hasValueData();
    }

    /** Whether the plane point lies within the bounds of the outline. */
    private boolean containsInBounds(double u, double v) {
        if (!BoundingBox2.isValid(geometry)) { return false; }
        app.math.PointD3 min = geometry.getMin(), max = geometry.getMax();
        return u >= min.x && u <= max.x && v >= min.y && v <= max.y;
    }

    /** Distance of the plane point to the nearest edge of the outline; 0 inside it. */
    private double computeValueAt(double u, double v) {
        // Not ready gives infinity, and any contained point gives 0, before edges are scanned.
        if (!isReady()) { return Double.POSITIVE_INFINITY; }
        if (containsPoint(u, v)) { return 0.0; }
        double best = Double.POSITIVE_INFINITY;
        int n = count();
        for (int i = 0; i < n; i++) {
            // Each index is treated as a segment starting at (valueAt, slopeAt) with extent
            // (widthAt, heightAt).
            double ax = valueAt(i), ay = slopeAt(i), dx = widthAt(i), dy = heightAt(i);
            double len2 = dx * dx + dy * dy;
            // t is the projection clamped to [0,1], and a zero-length edge uses its start point.
            // Example: edge from (0,0) with extent (4,0) and point (2,3) give t=0.5 and distance
            // 3.
            double t = len2 > 0 ? Math.max(0, Math.min(1, ((u - ax) * dx + (v - ay) * dy) / len2)) : 0;
            best = Math.min(best, Math.hypot(u - ax - t * dx, v - ay - t * dy));
        }
        return best;
    }

    private boolean hasValueData() {
        // count() is 0 when not ready, but a ready source may still have no samples, so both are
        // checked.
        return isReady() && count() > 0;
    }

    /** Writes the u, v of the points, in order, as floats into the buffer; false when they don't fit. */
    private boolean readBuffer(ByteBuffer b) {
        int n = count();
        // Needs 8 bytes per point, two floats, so three points require 24 bytes remaining. The
        // floats are written at the buffer's current position, advancing it.
        if (b == null || b.remaining() < 8 * n) { return false; }
        for (int i = 0; i < n; i++) {
            b.putFloat(valueAt(i));
            b.putFloat(slopeAt(i));
        }
        return true;
    }

    /**
     * Builds a non-flipped source from the points and writes their coordinate pairs into b; false
     * if the source is not ready or b is too small.
     */
    public static boolean decodeBuffer(ByteBuffer b, List<PointF3> p) {
        PolygonPixelSource pd=new PolygonPixelSource(p,false);
        return pd.isReady() ? pd.readBuffer(b) : false;
    }

    @Override
    public int count() {
        return isReady() ? PropertyParser.count(data, flipped) : 0;
    }

    @Override
    public float valueAt(int index) {
        return isReady() ? PropertyParser.valueAt(index, data, indices, flipped, polygon) : 0.0f;
    }

    @Override
    public float slopeAt(int index) {
        return !isReady() ? 0.0f : PropertyParser.slopeAt(index, data, indices, flipped, polygon);
    }

    @Override
    public float angleAt(int index) {
        return isReady() ? PropertyParser.angleAt(index, data, indices, flipped) : 0.0f;
    }

    @Override
    public float widthAt(int index) {
        return isReady() ? PropertyParser.widthAt(index, data, indices, flipped) : 0.0f;
    }

    @Override
    public float heightAt(int index) {
        return isReady() ? PropertyParser.heightAt(index, data, indices, flipped) : 0.0f;
    }

    @Override
    public float minimum() {
        return isReady() ? PropertyParser.minimum(data, indices, flipped) : 0.0f;
    }

    @Override
    public float maximum() {
        return isReady() ? PropertyParser.maximum(data, indices, flipped) : 0.0f;
    }

    @Override
    public float average() {
        return isReady() ? PropertyParser.average(data, indices, flipped) : 0.0f;
    }

    @Override
    public float deviation() {
        return isReady() ? PropertyParser.deviation(data, indices, flipped) : 0.0f;
    }

    @Override
    public List<Integer> indexList() {
        return isReady() ? PropertyParser.indexList(data, indices, flipped) : null;
    }
}
