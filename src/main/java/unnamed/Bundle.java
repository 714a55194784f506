package unnamed;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.TexCoord2f;

/**
 * Geometry as it is read, merged and written: vertices with the meshes whose faces index them, point-only
 * geometry, normals, texture coordinates and named appearances, placed by a local-to-world matrix.
 */
public class Bundle {

    /** Vertex positions the meshes' faces index into. */
    public PointD3[] vertices;
    /** Point geometry without faces (clouds, edge ends). */
    public PointD3[] points;
    public Vec3f[] normals;
    public TexCoord2f[] texCoords;
    public Color3f[] colors;
    public List<Mesh> meshes = new ArrayList<>();
    /** Meshes carried as structure items (not drawn as this bundle's own faces). */
    public List<Mesh> items;
    public Map<String, Appearance2> appearances = new HashMap<>();
    public BoundingBox2 bounds;
    public double scale = 1.0;
    /** Options the geometry was exported with. */
    public ConfigStore options;
    /** Build mode of the geometry (a Mode3 constant), null when none was set. */
    public Object mode;

    /** Properties of the structure the geometry belongs to; may be null. */
    private final StringListStore properties;
    private Matrix4Store matrix;

    public Bundle(StringListStore properties) {
        this.properties = properties;
    }

    public StringListStore getProperties() {
        return properties;
    }

    /** The options of the geometry; an empty set is made when none were given. */
    public ConfigStore getOptions() {
        if (options == null) {
            options = new ConfigStore();
        }
        return options;
    }

    /** The local-to-world matrix, null for identity. */
    public Matrix4Store getTransform() {
        return matrix;
    }

    public void setMatrix(Matrix4Store matrix) {
        this.matrix = matrix;
    }

    /** The drawable part alone: vertices, meshes, texture coordinates, appearances and matrix. */
    public Bundle getGeometry() {
        // The arrays, the mesh list and the appearance map are shared, not copied. Adding a mesh
        // to the result adds it here too. Points, normals, colours and properties are left out.
        Bundle g = new Bundle(null);
        g.vertices = vertices;
        g.meshes = meshes;
        g.texCoords = texCoords;
        g.appearances = appearances;
        g.matrix = matrix;
        return g;
    }

    /** The number of triangles the faces of all meshes make. */
    public int countFaces() {
        int count = 0;
        for (Mesh mesh : meshes) {
            count += mesh.getFaceCount();
        }
        return count;
    }

    public boolean isValid() {
        // Either non-empty points or non-empty vertices are enough.
        return (points != null && points.length > 0) || (vertices != null && vertices.length > 0);
    }

    /**
     * Appends the other bundle's geometry, brought into this bundle's frame: its vertices (faces re-indexed),
     * meshes and appearances, and with {@code withPoints} also its point geometry.
     */
    public void mergeFrom(Bundle other, boolean withPoints) {
        if (other == null) {
            return;
        }
        // toHere is the inverse of this matrix times the other's matrix. It takes the other's
        // local coordinates into this frame. The inversion must come before the multiply. For
        // example, if this bundle is translated by (10,0,0) and the other by (12,0,0), the other's
        // origin lands at (2,0,0) here.
        Matrix4Store toHere = new Matrix4Store();
        toHere.setIdentity();
        if (matrix != null) {
            toHere.invert(matrix);
        }
        if (other.matrix != null) {
            toHere.mul(other.matrix);
        }
        // The offset is read before the append: the other's indices shift by the old vertex count.
        // With 8 vertices here, a face [0,1,2] becomes [8,9,10].
        int offset = vertices == null ? 0 : vertices.length;
        vertices = append(vertices, transformed(other.vertices, toHere));
        for (Mesh mesh : other.meshes) {
            Mesh copy = new Mesh(mesh.getName());
            if (mesh.items != null) {
                for (FaceIndices face : mesh.items) {
                    // The face is copied, so the other bundle's meshes keep their own indices.
                    FaceIndices f = new FaceIndices(face);
                    if (f.vertexIndices != null) {
                        List<Integer> shifted = new ArrayList<>(f.vertexIndices.size());
                        for (Integer i : f.vertexIndices) {
                            shifted.add(i + offset);
                        }
                        f.vertexIndices = shifted;
                    }
                    copy.addItem(f);
                }
            }
            meshes.add(copy);
        }
        // An appearance with the same name is replaced by the other's.
        appearances.putAll(other.appearances);
        // Without withPoints, the other's point geometry is dropped.
        if (withPoints) {
            points = append(points, transformed(other.points, toHere));
        }
    }

    /** Builds the derived data, i.e. the bounds of all vertices and points. */
    public void build() {
        // A fresh box is used each time, so removed geometry no longer widens the bounds. With no
        // vertices and no points, it stays empty.
        BoundingBox2 box = new BoundingBox2();
        if (vertices != null) {
            box.extend(Arrays.asList(vertices));
        }
        if (points != null) {
            box.extend(Arrays.asList(points));
        }
        bounds = box;
    }

    /** Works the derived data (the bounds) out anew after the geometry changed. */
    public void rebuild() {
        bounds = null;
        build();
    }

    /**
     * A scene object showing this bundle's geometry.
     *
     * @param selectable whether the scene can be selected
     * @param context    the application the scene belongs to
     * @param settings   the settings the scene is placed under
     * @param createTris whether the derived data (the bounds) are worked out now
     * @param force      whether they are worked out anew even when present
     * @return the scene
     */
    public Node4 create(boolean selectable, AppContext3 context, Settings settings, boolean createTris, boolean force) {
        // With createTris false, the bounds stay as they are, even when null.
        if (createTris && (force || bounds == null)) {
            rebuild();
        }
        Scene2 scene = new Scene2(context, settings);
        scene.setGeometry(this);
        scene.attachBundle(this, true);
        scene.setSelectable(selectable);
        return scene;
    }

    /** Completes the bundle after merging. */
    public void finish() {
        build();
    }

    private static PointD3[] transformed(PointD3[] source, Matrix4Store m) {
        if (source == null) {
            return null;
        }
        PointD3[] result = new PointD3[source.length];
        for (int i = 0; i < source.length; i++) {
            // Each point is copied before it is transformed, so the source array is left
            // unchanged.
            result[i] = new PointD3(source[i]);
            m.transform(result[i]);
        }
        return result;
    }

    private static PointD3[] append(PointD3[] a, PointD3[] b) {
        // When one side is null, the other array itself is returned, not a copy.
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        PointD3[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Gives the face a material of its own, named after the texture and the suffix: the colour at
     * {@code colorIndex} of the colours (the fallback colour when there is none), a specular part from the
     * shininess (0..128) and, for two-sided faces, no culling. A textured face gets texture coordinates too,
     * projected on its plane (u along its first edge) and divided by the scale (the texture's size), stored
     * from {@code offset} on.
     * @return the offset after the face's texture coordinates
     */
    public int addFace(FaceIndices face, javax.swing.JComponent view, String texture, String suffix, int offset,
            List<?> colors, boolean textured, double scale, double shininess, int colorIndex, boolean twoSided,
            java.awt.Color fallback) {
        Appearance2 material = new Appearance2();
        // A null texture makes the suffix alone the name.
        material.setName((texture == null ? "" : texture) + suffix);
        // An index outside the list falls back to the fallback colour. A value that is not a
        // java.awt.Color leaves the diffuse colour unset.
        Object c = colors != null && colorIndex >= 0 && colorIndex < colors.size() ? colors.get(colorIndex) : fallback;
        if (c instanceof java.awt.Color) {
            float[] rgb = ((java.awt.Color) c).getRGBColorComponents(null);
            material.setDiffuse(rgb[0], rgb[1], rgb[2]);
        }
        // Shininess is scaled from 0..128 to 0..1 and clamped: 64 gives 0.5, 200 gives 1.
        float spec = (float) Math.max(0, Math.min(1, shininess / 128));
        material.setSpecular(spec, spec, spec);
        material.setMode(false, twoSided ? org.jogamp.java3d.PolygonAttributes.CULL_NONE
                : org.jogamp.java3d.PolygonAttributes.CULL_BACK, org.jogamp.java3d.PolygonAttributes.POLYGON_FILL);
        // Materials are keyed by name, so a later face with the same texture and suffix replaces
        // this one.
        appearances.put(material.getName(), material);
        face.material = material.getName();
        // Falls back to the points when there are no vertices.
        PointD3[] corners = vertices != null ? vertices : points;
        List<Integer> ids = face.vertexIndices;
        // In these cases the face gets its material but no texture coordinates, and the offset is
        // unchanged.
        if (!textured || corners == null || ids == null || ids.size() < 3) {
            return offset;
        }
        PointD3 o = corners[ids.get(0)];
        Vec3f u = new Vec3f((float) (corners[ids.get(1)].x - o.x), (float) (corners[ids.get(1)].y - o.y),
                (float) (corners[ids.get(1)].z - o.z));
        Vec3f w = new Vec3f((float) (corners[ids.get(2)].x - o.x), (float) (corners[ids.get(2)].y - o.y),
                (float) (corners[ids.get(2)].z - o.z));
        Vec3f n = new Vec3f();
        n.cross(u, w);
        Vec3f v = new Vec3f();
        // v = n × u lies in the face's plane at right angles to u. It is zero when the first three
        // corners are collinear, and then no coordinates are made.
        v.cross(n, u);
        if (u.length() == 0 || v.length() == 0) {
            return offset;
        }
        u.normalize();
        v.normalize();
        // A scale of zero or less counts as 1.
        double size = scale > 0 ? scale : 1;
        // Grows the array to just fit this face; entries beyond it are kept.
        if (texCoords == null || texCoords.length < offset + ids.size()) {
            texCoords = texCoords == null ? new TexCoord2f[offset + ids.size()] : Arrays.copyOf(texCoords, offset + ids.size());
        }
        for (Integer i : ids) {
            double dx = corners[i].x - o.x, dy = corners[i].y - o.y, dz = corners[i].z - o.z;
            // The projection onto u and v, divided by the size. A corner 2 units along the first
            // edge, with scale 2, gets u = 1. The first corner is always (0,0).
            texCoords[offset] = new TexCoord2f((float) ((dx * u.x + dy * u.y + dz * u.z) / size),
                    (float) ((dx * v.x + dy * v.y + dz * v.z) / size));
            face.addTextureIndex(offset++);
        }
        return offset;
    }
}
