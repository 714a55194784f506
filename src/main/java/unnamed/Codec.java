package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Reads the points of a node file: the layout of one point is given by the attributes of {@link #getMetadata()},
 * read one after another in their order.
 */
public interface Codec {

    /** The attributes every point holds, in the order they are stored */
    AttributeSet getMetadata();

    /** The node whose points are read, if any */
    OctreeNode2 getParent();

    boolean hasNormal();

    boolean hasFlag();

    /** Bytes one point takes */
    int getPointCount();

    /**
     * @param step   1 to read every point, n to read every n-th point only
     * @param buffer the stored points
     * @return the points in the buffer
     */
    Iterator<Point2> iterator(int step, ByteBuffer buffer);

    NodeInfo getFormat();

    /** Bytes one point takes */
    default int getPointSize() {
        // By default the point size equals getPointCount.
        return getPointCount();
    }

    /** Distance in bytes from one point to the next */
    default int getStride() {
        // By default there is no padding: stride equals the point size.
        return getPointSize();
    }

    /** If the points carry a normal */
    default boolean useExtent() {
        return hasNormal();
    }

    /** If the points carry extra (flag) values */
    default boolean useSlope() {
        return hasFlag();
    }

    /** Same as {@link #iterator(int, ByteBuffer)}. */
    default Iterator<Point2> decode(int step, ByteBuffer buffer) {
        return iterator(step, buffer);
    }

    /**
     * Reads one point into the record.
     *
     * @param in    stream positioned at the start of a point
     * @param point record receiving the values
     * @throws IOException if the stream ends or holds an unknown layout
     */
    default void read(DataInputStream in, PointRecord point) throws IOException {
        // Counts flag attributes so each goes to the next slot: the first flag to 0, the second to
        // 1.
        int flagIndex = 0;
        for (ExtendedRecord attribute : getMetadata().getAttributes()) {
            // Used for the fields of varying width; coordinates and RGB ignore it and read a fixed
            // width.
            int bytes = attribute.getNumber();
            switch (attribute.getCategory()) {
                case COORDS:
                    if (attribute.getType() == DataType.XYZ_MM_SIGNED) {
                        // Signed ints in thousandths: 1234 reads as 1.234. Three ints take 12
                        // bytes.
                        point.addPoint(in.readInt() / 1000f, in.readInt() / 1000f, in.readInt() / 1000f);
                    } else {
                        point.addPoint(in.readFloat(), in.readFloat(), in.readFloat());
                    }
                    break;
                case COLOR_IRGB:
                    point.setColor((int) AbstractRecord.readUnsigned(in, bytes));
                    break;
                case COLOR_RGB:
                    // Reads exactly three bytes; alpha is always 255.
                    point.setColorRgba(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), 255);
                    break;
                case COLOR_INTENSITY:
                    int grey = (int) AbstractRecord.readUnsigned(in, bytes);
                    // Intensity sets the point size as well as a grey colour.
                    point.setPointSize(grey);
                    point.setColorRgba(grey, grey, grey, 255);
                    break;
                case SOURCE_ID:
                    point.setPrimitiveType((int) AbstractRecord.readUnsigned(in, bytes));
                    break;
                case FLAG:
                    point.setDashOffset(AbstractRecord.readUnsigned(in, bytes), flagIndex++);
                    break;
                default:
                    // Unknown attributes are skipped by their byte count so the later ones stay
                    // aligned; near the end of the stream skipBytes may skip fewer.
                    in.skipBytes(bytes);
                    break;
            }
        }
    }
}
