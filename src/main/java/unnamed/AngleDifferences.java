/*
 * Compares two measured geometry pairs and returns six scalar differences in a ConfigStore. It
 * returns null when any profile or the settings is null, or when either GeometryFrame lacks its
 * second half. The first frame is built from the first and third profiles with width d, and the
 * second from the second and fourth profiles with width d3. Both go through the same Settings
 * transform. Each result is stored under a key built from one entry of labels with the same fixed
 * arguments, so labels sets the names of the outputs.
 */
package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

public class AngleDifferences {
    /**
     * Six key names, one per stored result, filled by the static block. By use below, index 0 is
     * the center offset, 1 the axis angle, 2 the larger end distance, 3 the larger normal gap, and
     * 4 and 5 the upper and lower offsets.
     */
    private static final String[] labels;

    public static ConfigStore computeDifferences(ExportProfile exportProfile, ExportProfile inspector, ExportProfile exportProfile2, ExportProfile exportProfile3, double d, double d2, double d3, double d4, Settings settings) {
        if (exportProfile == null || inspector == null || exportProfile2 == null) {
            return null;
        }
        if (exportProfile3 == null) {
            return null;
        }
        if (settings == null) {
            return null;
        }

        GeometryFrame frame1 = new GeometryFrame(exportProfile, exportProfile2, d, settings);
        // Both frames need validSecond, because every value below reads B-side fields such as
        // centerB, axisA2, normalB, upperB and lowerB, which are set only after the second profile
        // has been processed.
        if (!frame1.valid || !frame1.validSecond) {
            return null;
        }

        GeometryFrame frame2 = new GeometryFrame(inspector, exportProfile3, d3, settings);
        if (!frame2.valid || !frame2.validSecond) {
            return null;
        }

        ConfigStore store = new ConfigStore();

        // axis angle
        Vec3d axis1 = frame1.axisB;
        Vec3d axis2 = frame1.axisA2;
        Vec3d axis3 = frame2.axisA2;
        PointD3 pt = frame2.centerB;

        // The third axis is negated when it points away from the second, so the dot product given
        // to acos is not negative and, for unit axes, the angle lies between 0 and π/2. For
        // example, a dot of -0.9 becomes 0.9 and gives about 0.451 rad instead of 2.69.
        Vec3d workAxis = axis3;
        double dot = VectorMath.dot(workAxis, axis2);
        if (dot < 0.0) {
            workAxis = new Vec3d(workAxis);
            workAxis.negate();
        }

        double angle = Math.acos(VectorMath.dot(axis2, workAxis));
        store.set(LookupKey.buildKey(labels[1], -1, -1, false, false, false, false, false), Double.valueOf(angle));

        // Half the first width is added to each value returned by distanceTo, from frame1's second
        // transform to either end of frame2's first segment, before the magnitudes are taken. For
        // example, values -2 and 1 with d = 2 give |-1| and |2|, so 2 is stored.
        double d5 = Math.max(
                Math.abs(frame1.transformB.distanceTo(frame2.lowerA) + 0.5 * d),
                Math.abs(frame1.transformB.distanceTo(frame2.upperA) + 0.5 * d)
        );
        store.set(LookupKey.buildKey(labels[2], -1, -1, false, false, false, false, false), Double.valueOf(d5));

        PointD3 p0; PointD3 p1; PointD3 p2;
        PointD3 q0; PointD3 q1; PointD3 q2;

        p0 = frame1.centerA;
        p1 = frame1.upperA;
        p2 = frame1.lowerA;
        q0 = frame2.centerA;
        q1 = frame2.upperA;
        q2 = frame2.lowerA;

        PointD3 r0 = frame1.centerB;
        PointD3 r1 = frame1.upperB;
        PointD3 r2 = frame1.lowerB;
        PointD3 s0 = frame2.centerB;
        PointD3 s1 = frame2.upperB;
        PointD3 s2 = frame2.lowerB;

        // All projections use the first frame's A-side transform, so every offset is measured
        // along one shared reference. Each entry stores the B-pair separation minus the A-pair
        // separation; for example, centers 3 apart on A and 5 apart on B store 2.
        ExportProfile transform = frame1.transform;

        double dist0 = Math.abs(transform.project(p0) - transform.project(q0));
        double dist1 = Math.abs(transform.project(r0) - transform.project(s0));
        store.set(LookupKey.buildKey(labels[0], -1, -1, false, false, false, false, false), Double.valueOf(
                dist1 - dist0
        ));

        double d8 = Math.abs(transform.project(p1) - transform.project(q1));
        double d9 = Math.abs(transform.project(r1) - transform.project(s1));
        store.set(LookupKey.buildKey(labels[4], -1, -1, false, false, false, false, false), Double.valueOf(
                d9 - d8
        ));

        // The same difference is taken for the upper and then the lower end points, which lie half
        // a width either side of each center along its first axis.
        double d10 = Math.abs(transform.project(p2) - transform.project(q2));
        double d11 = Math.abs(transform.project(r2) - transform.project(s2));
        store.set(LookupKey.buildKey(labels[5], -1, -1, false, false, false, false, false), Double.valueOf(
                d11 - d10
        ));

        // normal computation
        Vec3d n1 = frame1.normalB;
        Vec3d n2 = frame2.normalB;
        // Adding the two B-side normals before normalizing gives a direction between them, to
        // which unit normals contribute equally.
        Vec3d sumNormal = new Vec3d(n1.x + n2.x, n1.y + n2.y, n1.z + n2.z);
        sumNormal.normalize();

        PointD3 firstCenterB = frame1.centerB;
        PointD3 firstUpperB = frame1.upperB;
        PointD3 firstLowerB = frame1.lowerB;
        Vec3d cross0 = VectorMath.difference(frame1.lowerB, frame2.lowerB);
        Vec3d cross1 = VectorMath.difference(frame1.upperB, frame2.upperB);

        // Stores the larger absolute component, along that combined normal, of the lower-end and
        // upper-end offsets between the frames. For example, components -0.3 and 0.2 store 0.3.
        double d14 = Math.max(
                Math.abs(VectorMath.dot(cross0, sumNormal)),
                Math.abs(VectorMath.dot(cross1, sumNormal))
        );
        store.set(LookupKey.buildKey(labels[3], -1, -1, false, false, false, false, false), Double.valueOf(d14));

        return store;
    }

    // labels are stored encoded in two length-prefixed sources and decoded once at class load
    static {
        int length = 0;
        String[] result = new String[6];
        String source = "";
        int sourceLen = source.length();
        // Each chunk of the current source is XORed by position with seed ^ key, where key cycles
        // through seven constants. The character after a chunk gives the next chunk's length, and
        // when a source runs out the loop switches once to the second source, with its own first
        // length and seed.
        int splitLen = 14;
        int idx = -1;
        int seed = 75;
        boolean secondSource = false;
        // Every slot starts as an empty string, so a slot the decoding does not reach holds ""
        // rather than null.
        java.util.Arrays.fill(result, "");
        if (source.length() > 0)
        while (true) {
            ++idx;
            String sub = source.substring(idx, idx + splitLen);
            char[] chars = sub.toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 59;
                        break;
                    case 3:
                        key = 9;
                        break;
                    case 4:
                        key = 114;
                        break;
                    case 5:
                        key = 118;
                        break;
                    default:
                        key = 5;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                ++pos;
            } while (pos < chars.length);
            result[length++] = new String(chars).intern();
            if ((idx += splitLen) < sourceLen) {
                splitLen = source.charAt(idx);
                continue;
            }
            if (secondSource) {
                break;
            }
            secondSource = true;
            source = "";
            sourceLen = source.length();
            splitLen = 16;
            idx = -1;
            seed = 65;
        }
        labels = result;
    }
}
