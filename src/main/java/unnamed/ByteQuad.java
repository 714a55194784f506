package unnamed;

import java.util.Objects;

/**
 * The key of a patch geometry: the patch's column ({@code offset}) and row ({@code minimum}) in a
 * grid of {@code limit} rows, and the number of strip segments the patch is built of.
 */
final class ByteQuad {

    final int offset;
    final int minimum;
    final int limit;
    final byte segments;

    ByteQuad(int offset, int minimum, int limit, int segments) {
        this.offset = offset;
        this.minimum = minimum;
        this.limit = limit;
        // Counts above 127 are stored as 127, so keys that differ only in counts past 127 are
        // equal and hash alike.
        this.segments = (byte) Math.min(segments, Byte.MAX_VALUE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ByteQuad)) {
            return false;
        }
        ByteQuad q = (ByteQuad) o;
        // All four fields count, so quads with equal places but different segment counts are
        // different keys.
        return offset == q.offset && minimum == q.minimum && limit == q.limit && segments == q.segments;
    }

    @Override
    public int hashCode() {
        return Objects.hash(offset, minimum, limit, segments);
    }

    @Override
    public String toString() {
        return "quad(" + offset + ", " + minimum + " of " + limit + ", " + segments + " segments)";
    }
}
