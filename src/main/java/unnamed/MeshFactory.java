package unnamed;

import app.math.PointD3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds unit meshes: a sphere of radius 1 around the origin, finer with each level. */
public final class MeshFactory {

    private MeshFactory() {
    }

    /**
     * A unit sphere made of quads (triangles at the poles): 4 * 2^level segments around and half
     * as many rings from pole to pole.
     */
    public static Bundle create(int level) {
        // Level is held to 0 through 6, so around runs from 4 to 256; level 2 gives 16 segments
        // and 8 rings.
        int around = 4 << Math.max(0, Math.min(level, 6));
        int rings = around / 2;
        List<PointD3> vertices = new ArrayList<>();
        vertices.add(new PointD3(0, 0, -1));
        for (int r = 1; r < rings; r++) {
            // phi runs from -90 degrees toward +90 over the inner rings only; each pole is a
            // single vertex, the bottom one at index 0.
            double phi = Math.PI * r / rings - Math.PI / 2;
            for (int a = 0; a < around; a++) {
                double theta = 2 * Math.PI * a / around;
                vertices.add(new PointD3(Math.cos(phi) * Math.cos(theta), Math.cos(phi) * Math.sin(theta), Math.sin(phi)));
            }
        }
        vertices.add(new PointD3(0, 0, 1));
        // The vertex count is 2 + (rings - 1) * around, and top is the last index.
        int top = vertices.size() - 1;
        Mesh mesh = new Mesh("sphere");
        for (int a = 0; a < around; a++) {
            // Wraps the last segment back to the first, which closes each ring.
            int b = (a + 1) % around;
            mesh.addItem(face(0, 1 + b, 1 + a));
            for (int r = 0; r < rings - 2; r++) {
                int lo = 1 + r * around, hi = lo + around;
                mesh.addItem(face(lo + a, lo + b, hi + b, hi + a));
            }
            // First vertex of the ring nearest the top pole. At level 0 there is a single ring, so
            // the sphere is two triangle fans.
            int last = 1 + (rings - 2) * around;
            mesh.addItem(face(last + a, last + b, top));
        }
        Bundle bundle = new Bundle(null);
        bundle.vertices = vertices.toArray(new PointD3[0]);
        bundle.meshes.add(mesh);
        bundle.build();
        return bundle;
    }

    private static FaceIndices face(Integer... indices) {
        FaceIndices f = new FaceIndices();
        f.vertexIndices = new ArrayList<>(Arrays.asList(indices));
        return f;
    }
}
