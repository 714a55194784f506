package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of a 3D mesh object.
 */
public class Mesh {

    // Name of the mesh object
    public String name;

    public boolean flag;

    // List of the faces in this mesh
    public List<FaceIndices> items;

    public void setName(String s) {
        name = s;
    }

    public void clearItems() {
        items.clear();
        items = new ArrayList<FaceIndices>();
    }

    static {
        if (getCache() == null) {
            setCache(new String[4]);
        }
    }

    public Mesh(String name) {
        this.name = name;
        items = new ArrayList<FaceIndices>();
    }

    public String getName() {
        return name;
    }

    public void setFlag(boolean b) {
        flag = b;
    }

    public boolean isFlag() {
        return flag;
    }

    public void addItem(FaceIndices item) {
        items.add(item);
    }

    public List<FaceIndices> getItems() {
        return items;
    }

    /**
     * Gets face count.
     *
     * @return Number of triangles the faces of this mesh consist of.
     */
    public int getFaceCount() {
        int count = 0;

        if (items == null) {
            return 0;
        }

        for (FaceIndices fi : items) {

            // faces till now plus new faces
            count += fi.vertexIndices.size() - 2;
        }

        return count;
    }

    public static void setCache(String[] cache) {
        Mesh.cache = cache;
    }

    public static String[] getCache() {
        return cache;
    }

    // Shared array, created when the class is loaded
    private static String[] cache;

}
