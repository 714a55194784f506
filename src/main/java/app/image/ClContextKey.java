package app.image;

import java.nio.file.Path;
import java.util.Objects;

/**
 * The key of the OpenCL buffers of an octree node: the file the node's points are stored in and
 * the offset of the node's block in that file.
 */
public final class ClContextKey extends Key {

    private final Path file;
    private final long offset;

    public ClContextKey(final Path file, final long offset) {
        this.file = file;
        this.offset = offset;
    }

    public Path getFile() {
        return file;
    }

    public long getOffset() {
        return offset;
    }

    @Override
    public Class<?> getType() {
        return ClBuffers.class;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClContextKey)) {
            return false;
        }
        final ClContextKey that = (ClContextKey) other;
        // Equal only for the same file and offset; hashCode uses the same two fields to stay
        // consistent with equals.
        return offset == that.offset && Objects.equals(file, that.file);
    }

    @Override
    public int hashCode() {
        return Objects.hash(file, offset);
    }

    @Override
    public String toString() {
        // The file, then the offset of the node's block, joined by "@".
        return file + "@" + offset;
    }
}
