package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds indices describing to a mesh`s vertices, normals and materials.
 */
public class FaceIndices {

    // Indices of the vertices forming the face
    public List<Integer> vertexIndices;

    // Indices of the texture coordinates forming this face; null when none were added
    public List<Integer> textureIndices;

    // Indices of the normal vectors forming this face; null when none were added
    public List<Integer> normalIndices;

    // Name of the material
    public String material;

    private Object userData;

    /** Returns user data object.  @return        Previously set object or null, when none was set. */
    public Object getUserData() {
        return userData;
    }

    /** Sets an object as additional data.  @param userData    Any object. */
    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public FaceIndices() {
    }

    public FaceIndices( @NotNull  FaceIndices faceIndices) {
        if (faceIndices.vertexIndices != null) {
            vertexIndices = new ArrayList<>();
            for (int index : faceIndices.vertexIndices) {
                vertexIndices.add(index);
            }
        }
        if (faceIndices.textureIndices != null) {
            textureIndices = new ArrayList<>();
            for (int index : faceIndices.textureIndices) {
                textureIndices.add(index);
            }
        }
        if (faceIndices.normalIndices != null) {
            normalIndices = new ArrayList<>();
            for (int index : faceIndices.normalIndices) {
                normalIndices.add(index);
            }
        }
        material = faceIndices.material;
        userData = faceIndices.getUserData();
    }

    public FaceIndices(List<Integer> vertexIndices, List<Integer> textureIndices, List<Integer> normalIndices, String material) {
        this.vertexIndices = vertexIndices;
        this.textureIndices = textureIndices;
        this.normalIndices = normalIndices;
        this.material = material;
    }

    public void addVertexIndex(int index) {
        if (vertexIndices == null) {
            vertexIndices = new ArrayList<Integer>();
        }
        vertexIndices.add(index);
    }

    public void addNormalIndex(int index) {
        if (normalIndices == null) {
            normalIndices = new ArrayList<Integer>();
        }
        normalIndices.add(index);
    }

    public void addTextureIndex(int index) {
        if (textureIndices == null) {
            textureIndices = new ArrayList<Integer>();
        }
        textureIndices.add(index);
    }

    public boolean hasTextureIndices() {
        return textureIndices != null && !textureIndices.isEmpty() && textureIndices.get(0) != -1;
    }

    public boolean hasNormalIndices() {
        return normalIndices != null && !normalIndices.isEmpty() && normalIndices.get(0) != -1;
    }
    
    public String getMaterial() {
        return material;
    }

}
