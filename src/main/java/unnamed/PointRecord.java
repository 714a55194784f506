/*
 * A mutable point record that takes its position, color, classification, extra values and normal
 * through VertexSink setters and hands them back through getters. The static iterator wires one
 * shared record to a PointIterator over a buffer, and the copy methods build a new record from
 * this one before changing the position, so the shared record itself is never moved.
 */
package unnamed;

import app.image.PointQuality;
import app.math.PointF3;

import java.nio.ByteBuffer;
import java.util.Iterator;

public class PointRecord implements VertexSink {

    private PointF3 position = new PointF3();
    private int classification = 0;
    private PointQuality kind = PointQuality.UNDEFINED;
    private int color = 0;
    private int sourceId;
    private float intensity;
    private long[] extraValues;
    private app.math.Vec3f normal;

    @Override
    public double getX() {
        return position.x;
    }
    @Override
    public double getY() {
        return position.y;
    }

    @Override
    public double getZ() {
        return position.z;
    }

    @Override
    public float getAlpha() {
        // An alpha of 255 gives 1.0, and 128 gives about 0.502.
        return getAlphaValue() / 255.0f;
    }

    @Override
    public int getAlphaValue() {
        return ColorUtil.getChannel(color, ColorChannel.ALPHA);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getClassification() {
        return classification;
    }

    @Override
    public PointQuality getKind() {
        return kind;
    }

    @Override
    public void setPrimitiveType(int sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public int getSourceId() {
        return sourceId;
    }

    @Override
    public long getExtra(int i) {
        // An index past the end, or no extras at all, reads as 0 rather than failing.
        return extraValues != null && i < extraValues.length ? extraValues[i] : 0;
    }

    @Override
    public long[] getExtraValues() {
        return extraValues;
    }

    @Override
    public float getIntensity() {
        return intensity;
    }

    @Override
    public void addPoint(float f, float f1, float f2) {
        position.set(f, f1, f2);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setColorRgba(int r, int g, int b, int a) {
        this.color = ColorUtil.fromRgba(r, g, b, a);
    }

    @Override
    public void setSmoothing(int classification) {
        this.classification = classification;
    }

    @Override
    public void setQuality(PointQuality kind) {
        this.kind = kind;
    }

    @Override
    public void setLineWidth(float f) {
        // The float is scaled to 0–255 and truncated: 0.5 becomes 127, and 1.0 becomes 255.
        setOpacity((int) (f * 255));
    }

    @Override
    public void setOpacity(int a) {
        this.color = ColorUtil.withChannel(color, ColorChannel.ALPHA, a);
    }

    @Override
    public void setDashOffset(long extra, int index) {
        var names = AbstractIndex.getNames();
        if (extraValues == null || extraValues.length == 0) {
            extraValues = new long[index + 1];
            if (names != null) {
                extraValues[index] = extra;
                return;
            }
        }
        if (index >= extraValues.length) {
            var old = extraValues;
            extraValues = new long[index + 1];
            // without names the first element is copied before the bounds check
            for (int i = 0; (names == null && i == 0) || i < old.length; i++) extraValues[i] = old[i];
        }
        extraValues[index] = extra;
    }

    @Override
    public void setDashArray(long[] extraValues) {
        var names = AbstractIndex.getNames();
        if (extraValues == null) {
            this.extraValues = null;
            return;
        }
        // A different length replaces the array with a clone, so the caller's array is not shared;
        // an equal length copies element by element into the existing array.
        if (this.extraValues == null || this.extraValues.length != extraValues.length) {
            this.extraValues = extraValues.clone();
            return;
        }
        // without names the first element is copied before the bounds check
        for (int i = 0; (names == null && i == 0) || i < extraValues.length; i++) this.extraValues[i] = extraValues[i];
    }

    @Override
    public app.math.Vec3f getNormal() {
        return normal == null ? null : new app.math.Vec3f(normal);
    }

    /** Keeps the normal of a picked point. */
    @Override
    public void setNormal(PointF3 normal) {
        // The normal is rebuilt from its x, y and z, so later changes to the passed PointF3 do not
        // reach this record.
        this.normal = normal == null ? null : new app.math.Vec3f(normal.x, normal.y, normal.z);
    }

    /** Takes the record's point, or its normal when the record is one ({@link PointFactory#NORMAL}). */
    @Override
    public void addRecord(Point2 p) {
        if (p.getClassification() == PointFactory.NORMAL)
            setNormal(p.getPosition());
        else
            VertexSink.super.addRecord(p);
    }

    @Override
    public void setPointSize(float intensity) {
        this.intensity = intensity;
    }

    public PointRecord() {
    }

    public PointRecord(Point2 other) {
        // Intensity and normal are not copied, so a copy starts with intensity 0 and no normal.
        try {
            this.position = (PointF3) other.getPosition().clone();
            this.classification = other.getClassification();
            this.kind = other.getKind();
            this.color = other.getColor();
            this.sourceId = other.getSourceId();
            this.extraValues = other.getExtraValues() == null ? null : other.getExtraValues().clone();
        } catch (Throwable thrown) {
            // Rethrows any Throwable unwrapped, so a checked exception from clone escapes without
            // being declared.
            throw sneakyThrow(thrown);
        }
    }

    public static Iterator<Point2> iterator(int count, ByteBuffer bb, Codec parent) {
        var point = new PointRecord();
        int pointSize = parent.getPointCount();
        int extraCount = parent.getMetadata().countFlags();
        // Presizing the extras to the flag count gives the shared record one slot per flag before
        // the first read.
        if (extraCount > 0) {
            point.setDashArray(new long[extraCount]);
        }
        // With count 4 and a 20-byte record, blockSize is 80: hasNext needs 80 bytes left, and
        // after each point the remaining 60 bytes of the block are skipped.
        int blockSize = count * pointSize;
        ByteReader in = CollectionUtils.toReader(bb);
        return new PointIterator(parent, in, point, count, bb, pointSize, blockSize);
    }

    @Override
    public Point2 copyTransformed() {
        var copy = new PointRecord(this);
        // Only the copy's position is changed; this record stays as it was.
        Transforms.applyFlipReverseF(copy.position);
        return copy;
    }

    @Override
    public Point2 copyInverseTransformed() {
        var copy = new PointRecord(this);
        Transforms.applyFlipF(copy.position);
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as it is.
        throw (T) thrown;
    }
}
