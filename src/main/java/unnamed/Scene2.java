package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;

import app.math.Matrix4;

/**
 * A scene item made from geometry (a {@link Bundle}): the meshes and points of a structure, placed
 * in the scene under the node it was made for.
 */
public class Scene2 extends Node4 {

    private final AppContext3 context;
    private final Object owner;
    private Bundle geometry;
    private Bundle bundle;
    private boolean selectable;
    private Date timestamp;
    private Placement placement = new Placement();
    private Camera camera;
    private final Matrix4 localTransform = new Matrix4();
    private final Matrix4 parentTransform = new Matrix4();
    /**
     * The scene starts uncommitted. setGeometry, attachBundle and setPlacement with notify clear
     * this flag again. The other setters leave it alone.
     */
    private boolean committed;

    /**
     * @param context the application the scene belongs to
     * @param owner   the node or settings the scene is placed under
     */
    public Scene2(final AppContext3 context, final Object owner) {
        this.context = context;
        this.owner = owner;
        localTransform.setIdentity();
        parentTransform.setIdentity();
    }

    @Override
    public AppContext3 getAppContext() {
        return context;
    }

    public Object getOwner() {
        return owner;
    }

    /** The geometry the scene shows. */
    public Bundle getGeometry() {
        return geometry;
    }

    public void setGeometry(final Bundle geometry) {
        this.geometry = geometry;
        this.committed = false;
    }

    /** Keeps the data the geometry was made from; with {@code place} the scene takes its placement from it. */
    public void attachBundle(final Bundle data, final boolean place) {
        this.bundle = data;
        // The placement is taken only when asked for and when the data carries a transform.
        // Otherwise the local transform is kept.
        if (place && data != null && data.getTransform() != null) {
            localTransform.set(data.getTransform());
        }
        this.committed = false;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(final boolean selectable) {
        this.selectable = selectable;
    }

    /** When the scene was made or last saved. */
    @Override
    public Date getDate() {
        return timestamp;
    }

    public void setTimestamp(final Date timestamp) {
        this.timestamp = timestamp;
    }

    public Placement getPlacement() {
        return placement;
    }

    /** Sets where the scene is placed; {@code notify} marks it changed so that it is saved again. */
    public void setPlacement(final Placement placement, final boolean notify) {
        // A null placement is replaced by a new one, so getPlacement never returns null.
        this.placement = placement == null ? new Placement() : placement;
        if (notify) {
            this.committed = false;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(final Camera camera) {
        this.camera = camera;
    }

    /** The scene's placement relative to its parent. */
    public Matrix4 getLocalTransform() {
        // This is the scene's own matrix, so changes made through it move the scene.
        return localTransform;
    }

    /** The placement of the parent in the world. */
    public Matrix4 getParentTransform() {
        return parentTransform;
    }

    public void setParentTransform(final Matrix4 transform) {
        parentTransform.set(transform);
    }

    /** The box around the geometry's vertices, in the scene's coordinates; empty without geometry. */
    @Override
    public BoundingBox2 getBoundingBox() {
        final BoundingBox2 box = super.getBoundingBox();
        if (geometry != null && geometry.vertices != null) {
            box.extend(geometry.vertices);
        }
        return box;
    }

    /** The faces of the geometry's meshes as Java3D triangles, the scene node draws them; null without faces. */
    @Override
    public Object getRenderGeometry() {
        if (geometry == null || geometry.vertices == null || geometry.countFaces() == 0) {
            return null;
        }
        final List<Integer> corners = new ArrayList<>();
        final List<Integer> counts = new ArrayList<>();
        for (final Mesh mesh : geometry.meshes) {
            for (final FaceIndices face : mesh.getItems()) {
                // Corners are flattened in face order, with one count per face. For example, a
                // triangle and a quad give counts [3, 4] and 7 indices.
                corners.addAll(face.vertexIndices);
                counts.add(face.vertexIndices.size());
            }
        }
        final GeometryInfo info = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
        info.setCoordinates(geometry.vertices);
        info.setCoordinateIndices(corners.stream().mapToInt(Integer::intValue).toArray());
        info.setStripCounts(counts.stream().mapToInt(Integer::intValue).toArray());
        // Java3D's NormalGenerator triangulates the polygons and adds normals, which the vertices
        // here lack.
        new NormalGenerator().generateNormals(info);
        return info.getGeometryArray();
    }

    /** Marks the scene as complete: its geometry and data are final until they are set again. */
    public void commit() {
        this.committed = true;
    }

    public boolean isCommitted() {
        return committed;
    }

    /** The voxel grid of the scene's geometry, for the OpenCL collision checks; null without data. */
    public VoxelGrid buildGrid(final float margin) {
        // With only geometry and no bundle, no grid is built.
        return bundle == null ? null : new VoxelGrid(this, margin);
    }

    /** Lines describing the scene: vertex, point and mesh counts and its extent. */
    public List<String> getInfoLines() {
        final List<String> lines = new ArrayList<>();
        // The bundle is preferred over the geometry when both are set.
        final Bundle data = bundle != null ? bundle : geometry;
        if (data == null) {
            return lines;
        }
        lines.add("Vertices: " + (data.vertices == null ? 0 : data.vertices.length));
        lines.add("Points: " + (data.points == null ? 0 : data.points.length));
        lines.add("Meshes: " + (data.meshes == null ? 0 : data.meshes.size()));
        if (data.bounds != null) {
            lines.add("Bounds: " + data.bounds);
        }
        return lines;
    }
}
