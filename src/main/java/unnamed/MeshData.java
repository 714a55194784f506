package unnamed;

import app.math.Matrix4Store;

/** A triangle mesh: vertex coordinates (x, y, z after one another), three vertex indices per triangle, and where it stands in the scene. */
public class MeshData {
    /**
     * Three floats per vertex; the array is kept as given, not copied.
     */
    private final float[] vertices;
    /**
     * Three entries per triangle, each the number of a vertex triple in vertices.
     */
    private final int[] indices;
    private Matrix4Store sceneTransform;

    public MeshData(float[] vertices, int[] indices) {
        this.vertices = vertices;
        this.indices = indices;
    }

    public float[] getVertices() {
        return vertices;
    }

    public int[] getIndices() {
        return indices;
    }

    /** The transform from the mesh's coordinates into the scene, null for none. */
    public Matrix4Store getSceneTransform() {
        return sceneTransform;
    }

    public void setSceneTransform(Matrix4Store sceneTransform) {
        this.sceneTransform = sceneTransform;
    }
}
