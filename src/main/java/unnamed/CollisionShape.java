package unnamed;

import org.jetbrains.annotations.NotNull;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A CollisionShape represents a polygon face of a mesh within space.
 * Any <b>vertex</b> handled with this CollisionShape is supposed to be in <b>MESH OBJECT LOCAL</b> coordinates.
 * If need to be transformed in other coordinates this is done outside this class by a given <code>Matrix4Store transform</code>
 */
public class CollisionShape implements Pickable {

    public static boolean useBounds = true;

    // Index to list of indices in original mesh.
    private int index;

    // Will be null when the face has less than 3 vertices.
    public List<Integer> indices;

    private ValueSource shape;
    protected Set<Node5> handles;

    public int getIndex() {
        return index;
    }

    public CollisionShape(@NotNull FaceIndices faces,
                          @NotNull Bundle bundle,
                          int vnr) {
        index = vnr;

        // Check number of shapes
        int points = (faces.vertexIndices != null ? faces.vertexIndices.size() : 0);

        // Reject, when less than 3 indices
        if (points < 3) {
            return;
        }

        // Copies the vertex indices
        indices = new ArrayList<>();
        for (int vertexIndex : faces.vertexIndices) {
            indices.add(vertexIndex);
        }

        if (points == 3) {
            Bundle list = bundle;
            PointD3 p1d = list.vertices[faces.vertexIndices.get(0)];
            PointD3 p2d = list.vertices[faces.vertexIndices.get(1)];
            PointD3 p3d = list.vertices[faces.vertexIndices.get(2)];
            shape = new PlaneMath(p1d, p2d, p3d);
        } else if (points != 4) {
            List<PointD3> pointList = new ArrayList<>();
            for (int index1 : faces.vertexIndices) {
                pointList.add(bundle.vertices[index1]);
            }
            shape = new PolygonPixelSource(pointList, false);
        } else {
            PointD3 p1d = bundle.vertices[faces.vertexIndices.get(0)];
            PointD3 p2d = bundle.vertices[faces.vertexIndices.get(1)];
            PointD3 p3d = bundle.vertices[faces.vertexIndices.get(2)];
            PointD3 p4d = bundle.vertices[faces.vertexIndices.get(3)];
            if (ParallelogramShape.isParallelogram(p1d, p2d, p3d, p4d, Constants.EPSILON)) {
                shape = new ParallelogramShape(p1d, p2d, p3d);
            } else {
                shape = new QuadShape(p1d, p2d, p3d, p4d);
            }
        }
    }

    /**
     * Returns vertex count.
     *
     * @return      Returns vertex count.
     */
    public int getVertexCount() {
        return shape.getVertexCount();
    }

    /**
     * Returns x coordinate of given vertex.
     *
     * @param index     Index of the vertex.
     * @return          x - coordinate of requested vertex.
     */
    public float getCoordinateX(int index) {
        return shape.getCoordinateX(index);
    }

    /**
     * Returns y coordinate of given vertex.
     *
     * @param index     Index of the vertex.
     * @return          y - coordinate of requested vertex.
     */
    public float getCoordinateY(int index) {
        return shape.getCoordinateY(index);
    }

    /**
     * Returns z coordinate of given vertex.
     *
     * @param index     Index of the vertex.
     * @return          z - coordinate of requested vertex.
     */
    public float getCoordinateZ(int index) {
        return shape.getCoordinateZ(index);
    }

    public float getCoordinateW(int index) {
        return shape.getCoordinateW(index);
    }

    public float getCoordinateV(int index) {
        return shape.getCoordinateV(index);
    }

    /**
     * Returns minimal x coordinate of all vertices.
     *
     * @return  Minimal x coordinate of all vertices.
     */
    public float getMinX() {
        return shape.getMinX();
    }

    /**
     * Returns minimal y coordinate of all vertices.
     *
     * @return  Minimal y coordinate of all vertices.
     */
    public float getMinY() {
        return shape.getMinY();
    }

    /**
     * Returns maximal x coordinate of all vertices.
     *
     * @return  Maximal x coordinate of all vertices.
     */
    public float getMaxX() {
        return shape.getMaxX();
    }

    /**
     * Returns maximal y coordinate of all vertices.
     *
     * @return  Maximal y coordinate of all vertices.
     */
    public float getMaxY() {
        return shape.getMaxY();
    }

    /**
     * Checks whether this shape contains the given point.
     * @param x     x - coordinate
     * @param y     y - coordinate
     * @param z     z - coordinate
     * @return      True, when coordinate is captured within shape, false otherwise.
     */
    public boolean containsPoint(double x, double y, double z) {
        return shape.containsPoint(x, y, z);
    }

    /**
     * Returns true, when this shape is a valid shape, false otherwise.
     *
     * @return  True, when shape is valid, false otherwise.
     */
    public boolean isValid() {
        return shape.isValid();
    }

    /**
     * Distance to given point.
     *
     * @param x         x - coordinate.
     * @param y         y - coordinate.
     * @param z         z - coordinate.
     * @param threshold Max. distance of the bounds from the point.
     * @return          Distance of this shape from the point, Double.POSITIVE_INFINITY when the bounds are farther than threshold.
     */
    public double distanceTo(double x, double y, double z, double threshold) {
        if (isValid() == false) return Double.POSITIVE_INFINITY;
        if (threshold != Double.POSITIVE_INFINITY) {
            BoundingBox2 c2 = getSecondary();
            PointD3 p3 = c2.getCenter();
            if (Geometry2.distance(p3.x,
                    p3.y,
                    p3.z,
                    x,
                    y,
                    z) -
                    c2.getRadius()
                    > threshold) {
                return Double.POSITIVE_INFINITY;
            }
        }
        return shape.distanceTo(x, y, z);
    }

    /**
     * Get mapping of the given indices to the points this shape is visible from.
     *
     * @param settings      The settings.
     * @param exporterNear  The distance the query bounds are enlarged by.
     * @param targetIndices          A List of indices of concern.
     * @param exportTo      Exporting destination.
     * @param localMatrix   A transformation from local to world coordinates.
     * @param queryCache    Cache used for the query.
     * @return              A mapping of index to all Point2 which view onto this shape.
     */
    public Map<AbstractIndex, List<Point2>> getVisibilityMap(Settings settings,
                                              double exporterNear,
                                              List<AbstractIndex> targetIndices,
                                              int exportTo,
                                              Matrix4Store localMatrix,
                                              Map<OctreeNode2, OctreeNode2> queryCache) {
        if (isValid() == false) return null;

        double l_w = localMatrix != null ? localMatrix.getScale() : 1d;
        Matrix4Store localToW = shape.getFrame().getMatrix();
        Matrix4Store l_wm = localMatrix;
        Matrix4Store localMatrixFinal = MatrixUtil.combine(new Matrix4Store[]{l_wm, localToW});
        ExportProfile exportPlacement = new ExportProfile(localMatrixFinal);
        double minX = l_w * shape.getMinX();
        double minY = l_w * shape.getMinY();
        double maxX = l_w * shape.getMaxX();
        double maxY = l_w * shape.getMaxY();

        List queryBundles = new ArrayList<>();
        Bounds2 b = Bounds2.create(exportPlacement,
                settings,
                minX - exporterNear,
                minY - exporterNear,
                -exporterNear,
                maxX + exporterNear,
                maxY + exporterNear,
                exporterNear,
                "",
                0.0F,
                false,
                false,
                false,
                false,
                false);
        queryBundles.add(new Filter3(b));

        return FeatureFlags.collectByKey(queryBundles,
                targetIndices,
                null,
                exportTo,
                false,
                0,
                null,
                0,
                Node2::new,
                queryCache);
    }


    /**
     * Get the points this shape is visible from for a single index.
     *
     * @param settings      The settings.
     * @param maxsightRange The maxsightRange.
     * @param index         Index which is used to get result.
     * @param exportTo      Exporting destination.
     * @param transformTo   A transformation from local to world coordinates.
     * @param bundleCache   Cache used for the query.
     * @return              List of all Point2 which view onto this shape.
     */
    public List<Point2> getVisiblePoints(Settings settings,
                          double maxsightRange,
                          AbstractIndex index,
                          int exportTo,
                          Matrix4Store transformTo,
                          Map<OctreeNode2, OctreeNode2> bundleCache) {
        if (isValid() == false) return null;
        List<AbstractIndex> indices = new ArrayList<>();
        indices.add(index);

        Map<AbstractIndex, List<Point2>> result = getVisibilityMap(settings,
                maxsightRange,
                indices,
                exportTo,
                transformTo,
                bundleCache);
        if(result == null) {
            return null;
        }

        return result == null
                ? null
                : result.get(index);
    }

    /**
     * Get all Vertices equal to given 3d coordinates.
     *
     * @param point A point with 3d coordinates.
     * @return      All vertices in this collision shape at given 3D coordinate, or null, when the shape is not valid.
     */
    public VertexSink getVerticesAt(PointD3 point) {
        if (isValid() == false) return null;
        return shape.verticesAt(point);
    }

    /**
     * Creates a DistanceField for the given points.
     *
     * @param exportTo              The points.
     * @param cameraSpaceTransform  The cameraSpaceTransform.
     * @param camSpaceScale         The camSpaceScale.
     * @return                      The DistanceField, or null when the shape is not valid.
     */
    public DistanceField createDistanceField(List<Point2> exportTo,
                                 Matrix4Store cameraSpaceTransform,
                                 double camSpaceScale) {
        if (isValid() == false || shape == null) return null;
        return new DistanceField(exportTo,
                shape,
                cameraSpaceTransform,
                (float) camSpaceScale);
    }

    @Override
    public Set<Node5> getTargets() {
        return handles;
    }

    @Override
    public BoundingBox2 getPrimary() {
        return getSecondary();
    }

    @Override
    public BoundingBox2 getSecondary() {
        return shape.getBounds();
    }

    @Override
    public VertexSink intersectAt(PointD3 source,
                                        Vec3d destination,
                                        double maxDistance) {
        return shape.pick(source, destination, false, maxDistance);
    }

    @Override
    @NotNull
    public PickContext getSource() {
        return PickContext.MESH_FACE;
    }

    @Override
    @NotNull
    public String getName() {
        return "";
    }

    @Override
    public long getTimestamp() {
        return -1;
    }

}
