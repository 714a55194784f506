package unnamed;

import java.util.stream.Stream;

/**
 * A point cloud whose points can be uploaded to the GPU ({@link app.image.ClBuffers}): its point count and
 * its points as float positions with the packed colour.
 */
public interface CloudInfo {

    /** A point as uploaded: float position and packed colour. */
    final class Sample {
        private final float x, y, z;
        private final int packed;

        public Sample(Point2 p) {
            // Doubles are narrowed to float, which loses precision on large values: 16777217.0
            // becomes 16777216.
            this.x = (float) p.getX();
            this.y = (float) p.getY();
            this.z = (float) p.getZ();
            this.packed = p.getColor();
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getZ() {
            return z;
        }

        public int getPackedValue() {
            return packed;
        }
    }

    int getCount();

    Stream<Point2> stream(int flags);

    /** The points of the cloud, read with the given flags, ready for upload. */
    default Stream<Sample> streamPoints(int flags) {
        // One sample per point, made as the stream is consumed.
        return stream(flags).map(Sample::new);
    }
}
