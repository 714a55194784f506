package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * A record format of point files: how many bytes one point takes, how points are written and
 * read back, and what attributes they carry.
 */
public interface CacheSizes {

    boolean isCompressed();

    /** Whether the records carry more than position and colour. */
    boolean isExtended();

    /** Reads one record into the sink; false when it holds no valid point. */
    boolean readAndCheck(DataInputStream stream, VertexSink sink) throws IOException;

    /** Bytes one record takes. */
    int getRecordSize();

    /**
     * Writes the point as one record of this format.
     */
    void writeRecord(DataOutputStream stream, Point2 point) throws IOException;

    /** The first {@code count} records of the buffer, as points. */
    Iterator<Point2> readRecords(int count, ByteBuffer data);

    LocatorType getKind();

    /** The attributes every point of the format holds. */
    AttributeSet createAttributes();

    /** The node the format reads its records for, null when it needs none. */
    OctreeNode2 createCodec();
}
