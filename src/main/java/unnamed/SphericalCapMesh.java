package unnamed;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.TriangleArray;

/**
 * The measures and, on request, the surface mesh of a spherical cap standing on the plane z = 0: given the
 * radius of its base circle and its height, with the top of the cap at z = height.
 */
public class SphericalCapMesh {
    private static final int RINGS = 12;

    private final double radius;
    private final double height;
    private final double sphereRadius;
    private TriangleArray geometry;

    /**
     * @param radius radius of the base circle
     * @param height height of the cap
     * @param segments number of segments around the axis
     * @param withGeometry whether the surface mesh is built
     */
    public SphericalCapMesh(double radius, double height, int segments, boolean withGeometry) {
        this.radius = Math.max(0.0, radius);
        this.height = Math.max(0.0, height);
        // Radius R of the whole sphere from base radius a and height h: R = (a² + h²) / (2h); a =
        // 3, h = 1 gives R = 5. A zero height falls back to the base radius instead of dividing by
        // zero.
        this.sphereRadius = this.height > 0.0 ? (this.radius * this.radius + this.height * this.height) / (2.0 * this.height) : this.radius;
        // The mesh is built only for a positive height and at least 3 segments; otherwise geometry
        // stays null.
        if (withGeometry && this.height > 0.0 && segments >= 3)
            geometry = buildGeometry(segments);
    }

    private TriangleArray buildGeometry(int segments) {
        double r = sphereRadius;
        // Polar angle from the top to the base rim, where cos θ = (R − h) / R; R = 5, h = 1 gives
        // cos θ = 0.8, and h = R gives π/2. The clamp keeps rounding from pushing acos out of
        // range into NaN.
        double maxTheta = Math.acos(Math.max(-1.0, Math.min(1.0, (r - height) / r)));
        // Each ring-and-segment cell is two triangles of 3 vertices, so 6 vertices per cell.
        TriangleArray mesh = new TriangleArray(segments * RINGS * 6, GeometryArray.COORDINATES | GeometryArray.NORMALS);
        int v = 0;
        for (int i = 0; i < RINGS; i++) {
            double t0 = maxTheta * i / RINGS, t1 = maxTheta * (i + 1) / RINGS;
            for (int j = 0; j < segments; j++) {
                double p0 = 2.0 * Math.PI * j / segments, p1 = 2.0 * Math.PI * (j + 1) / segments;
                // Two triangles that share the corners (t0, p0) and (t1, p1) and together cover
                // the cell.
                double[][] quad = { { t0, p0 }, { t1, p0 }, { t1, p1 }, { t0, p0 }, { t1, p1 }, { t0, p1 } };
                for (double[] tp : quad) {
                    float nx = (float) (Math.sin(tp[0]) * Math.cos(tp[1]));
                    float ny = (float) (Math.sin(tp[0]) * Math.sin(tp[1]));
                    float nz = (float) Math.cos(tp[0]);
                    // The sphere centre sits at z = height − R, so θ = 0 lands at z = height and θ
                    // = maxTheta at z = 0.
                    mesh.setCoordinate(v, new float[] { (float) r * nx, (float) r * ny, (float) (height - r + r * nz) });
                    // The unit direction from the sphere centre is also the outward normal.
                    mesh.setNormal(v, new float[] { nx, ny, nz });
                    v++;
                }
            }
        }
        return mesh;
    }

    /** Radius of the base circle. */
    public float getRadius() {
        return (float) (radius);
    }

    /** Radius of the sphere the cap is cut from. */
    public float getHalfHeight() {
        return (float) (sphereRadius);
    }

    /** Area of the curved surface: 2 pi R h. */
    public double getSurfaceArea() {
        return 2.0 * Math.PI * sphereRadius * height;
    }

    /** Area of the largest horizontal section: the base, or the great circle when the cap is more than a half sphere. */
    public double getCrossSectionArea() {
        double r = height > sphereRadius ? sphereRadius : radius;
        return Math.PI * r * r;
    }

    /** Volume of the cone with the same base and height. */
    public float getConeVolume() {
        return (float) (Math.PI * radius * radius * height / 3.0);
    }

    /** The surface mesh, or null when it was not asked for. */
    public TriangleArray getGeometry() {
        return geometry;
    }

    public void dispose() {
        // After this, getGeometry returns null.
        geometry = null;
    }
}
