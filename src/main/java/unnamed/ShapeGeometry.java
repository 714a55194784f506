package unnamed;

import app.math.PointF3;
import app.math.Vec3f;

import java.util.ArrayList;
import java.util.List;

/**
 * The geometry of a pipe bend: a tube of circular section swept around the z axis from angle 0
 * to the bend angle, between the inner and outer radius. The vertices are rings of
 * {@code segments} points around the tube, one ring per arc step.
 */
public class ShapeGeometry {
    public final float tubeRadius;
    public final float arcRadius;
    public final int faceCount1;
    public final int faceCount2;
    public final PointF3 centerFace1;
    public final Vec3f normalFace1;
    public final PointF3 centerFace2;
    public final Vec3f normalFace2;
    /** Area of the tube's side. */
    public final float area;
    public final float volume;
    /** The vertices, ring after ring. */
    public final List<PointF3> points;

    private final int rings;
    private final int segments;

    /**
     * @param angle    the bend angle, in radians
     * @param segments the points of a ring around the tube
     * @param step     the largest angle between two rings
     */
    public ShapeGeometry(float angle, float innerRadius, float outerRadius, int segments, float step) {
        // Inner 1 and outer 3 give a tube radius of 1 around an arc of radius 2; the order of the
        // two radii does not matter.
        this.tubeRadius = Math.abs(outerRadius - innerRadius) / 2f;
        this.arcRadius = (innerRadius + outerRadius) / 2f;
        // A ring needs at least 3 points.
        this.segments = Math.max(3, segments);
        // One ring more than arc steps: an angle of pi/2 with a step of pi/8 gives 5 rings.
        this.rings = Math.max(1, (int) Math.ceil(Math.abs(angle) / step)) + 1;
        this.faceCount1 = this.segments;
        this.faceCount2 = this.segments;
        this.centerFace1 = new PointF3(arcRadius, 0f, 0f);
        // The start face lies at angle 0 and faces -y. The end face's normal is the arc's tangent
        // at the bend angle, pointing on past it.
        this.normalFace1 = new Vec3f(0f, -1f, 0f);
        this.centerFace2 = new PointF3((float) (arcRadius * Math.cos(angle)), (float) (arcRadius * Math.sin(angle)), 0f);
        this.normalFace2 = new Vec3f((float) -Math.sin(angle), (float) Math.cos(angle), 0f);
        // Side area 2 pi r L and volume pi r^2 L, with L the arc length of the centre line; tube
        // 1, arc 2, angle pi/2 give L = pi, area 2 pi^2, volume pi^2.
        double sweep = Math.abs(angle) * arcRadius;
        this.area = (float) (2 * Math.PI * tubeRadius * sweep);
        this.volume = (float) (Math.PI * tubeRadius * tubeRadius * sweep);
        this.points = new ArrayList<>(rings * this.segments);
        for (int i = 0; i < rings; i++) {
            // rings - 1 is at least 1, so the first ring is at 0 and the last exactly at the bend
            // angle.
            double theta = angle * i / (rings - 1);
            for (int j = 0; j < this.segments; j++) {
                double phi = 2 * Math.PI * j / this.segments;
                // phi 0 is the tube's outer side, at distance arcRadius + tubeRadius from the
                // axis.
                double r = arcRadius + tubeRadius * Math.cos(phi);
                points.add(new PointF3((float) (r * Math.cos(theta)), (float) (r * Math.sin(theta)),
                        (float) (tubeRadius * Math.sin(phi))));
            }
        }
    }

    /** The triangles of the tube's side, and with {@code closed} those of both end faces. */
    public MeshData toMesh(boolean closed) {
        int n = points.size();
        // When closed, the two end centres go at indices n and n+1.
        float[] vertices = new float[3 * (n + (closed ? 2 : 0))];
        for (int i = 0; i < n; i++) {
            PointF3 p = points.get(i);
            vertices[3 * i] = p.x;
            vertices[3 * i + 1] = p.y;
            vertices[3 * i + 2] = p.z;
        }
        List<Integer> triangles = new ArrayList<>();
        for (int i = 0; i + 1 < rings; i++) {
            for (int j = 0; j < segments; j++) {
                // a and b sit on ring i, and c and d at the same places on ring i+1; the quad is
                // split into (a,c,b) and (b,c,d).
                int a = i * segments + j;
                int b = i * segments + (j + 1) % segments;
                int c = a + segments;
                int d = b + segments;
                add(triangles, a, c, b);
                add(triangles, b, c, d);
            }
        }
        if (closed) {
            int start = n;
            int end = n + 1;
            put(vertices, start, centerFace1);
            put(vertices, end, centerFace2);
            // First index of the last ring.
            int last = (rings - 1) * segments;
            for (int j = 0; j < segments; j++) {
                int next = (j + 1) % segments;
                // The two end fans are wound opposite ways, since the ends face opposite ways
                // along the tube.
                add(triangles, start, j, next);
                add(triangles, end, last + next, last + j);
            }
        }
        int[] indices = new int[triangles.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = triangles.get(i);
        }
        return new MeshData(vertices, indices);
    }

    private static void add(List<Integer> triangles, int a, int b, int c) {
        triangles.add(a);
        triangles.add(b);
        triangles.add(c);
    }

    private static void put(float[] vertices, int index, PointF3 p) {
        vertices[3 * index] = p.x;
        vertices[3 * index + 1] = p.y;
        vertices[3 * index + 2] = p.z;
    }
}
