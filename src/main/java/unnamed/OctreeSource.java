/*
 * Adapts an AttributeSet, and an optional parent OctreeNode2, to the Codec interface: attribute
 * questions are answered from the metadata, and point iteration is handed to PointRecord.iterator.
 * The value getPointCount returns is what PointRecord.iterator uses as the byte size of one
 * record, so the metadata's total byte count sets the stride through the buffer.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;

public class OctreeSource implements Codec {

    private static final String format = decode("");
    private final OctreeNode2 parent;
    private final AttributeSet metadata;

    public OctreeSource(AttributeSet metadata) {
        // Leaves the parent null, for a source that has no enclosing node.
        this(null, metadata);
    }

    public OctreeSource(OctreeNode2 parent, AttributeSet metadata) {
        this.parent = parent;
        this.metadata = metadata;
    }

    @Override
    public AttributeSet getMetadata() {
        return metadata;
    }

    @Override
    public OctreeNode2 getParent() {
        return parent;
    }

    @Override
    public boolean hasNormal() {
        boolean hasNormal;
        // Null metadata or a null attribute list means no normals rather than an error; hasFlag
        // follows the same rule.
        if (metadata != null && metadata.getAttributes() != null) {
            hasNormal = metadata.getAttributes().stream().anyMatch(attribute -> attribute.getCategory() == AttributeKind.NORMAL);
        } else {
            hasNormal = false;
        }
        return hasNormal;
    }

    @Override
    public boolean hasFlag() {
        boolean hasFlag;
        if (metadata != null && metadata.getAttributes() != null) {
            hasFlag = metadata.getAttributes().stream().anyMatch(z -> z.getCategory() == AttributeKind.FLAG);
        } else {
            hasFlag = false;
        }
        return hasFlag;
    }

    @Override
    public int getPointCount() {
        int count = metadata.getTotalBytes();
        // Zero or a negative value is logged as an error but still returned, so callers receive it
        // unchanged.
        if (count <= 0) Log.LOGGER.error(format);
        return count;
    }

    @Override
    public Iterator<Point2> iterator(int i, ByteBuffer buffer) {
        // i is the number of records per block; the iterator yields the first record of each block
        // and skips the rest.
        return PointRecord.iterator(i, buffer, this);
    }

    @Override
    public NodeInfo getFormat() {
        return NodeInfo.OCTREE_V1;
    }

    // Strings are stored XOR-scrambled with a seed and a seven-step key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (chars.length > 0)
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 21;
                    break;
                case 4:
                    key = 20;
                    break;
                case 5:
                    key = 50;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (75 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
