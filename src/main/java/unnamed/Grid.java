package unnamed;

import org.jetbrains.annotations.NotNull;

import app.math.Matrix4Store;
import app.math.Point3i2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec2d;
import app.math.Vec3d;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Uniform 3D grid that implements {@link SpatialIndex}.
 *
 * <p>{@code Grid} buckets incoming points into cubic cells of a given
 * {@code cellSize}. Once loaded with content it can:
 * <ul>
 *     <li>{@link #populate(List, List, List, boolean, int, Function, int)}
 *     &mdash; collect points of the active cells touched by the tools' bounds.</li>
 *     <li>{@link #buildNode(Settings)} &mdash; materialise the cells as a
 *     {@link Node4}.</li>
 *     <li>{@link #subdivide()} &mdash; organise the flat grid in an
 *     {@link OctreeNode3} tree for region queries.</li>
 * </ul>
 */
public class Grid extends AbstractIndex implements SpatialIndex {

    /** Step size constants. */
    public static final double SMALL_STEP  = 0.01;
    public static final double MEDIUM_STEP = 0.05;
    public static final double HALF_STEP   = 0.5;
    public static final double UNIT_STEP   = 1;

    /**
     * Offsets of the 13 neighbours that precede a cell in scan order,
     * used by the cluster-adjacency search in {@link #buildClusters()}.
     */
    private static final List<Point3i2> NEIGHBOR_OFFSETS;

    /** Capacity passed to every newly created cell. */
    private int cellCapacity = 100;

    /** Edge length of a cell in world units. */
    private double cellSize = 0;

    public double getCellSize() {
        return cellSize;
    }

    private BoundingBox2 bounds = new BoundingBox2();
    private Settings gridSpace;
    private Map<String, Mode3> cells = new HashMap<String, Mode3>();

    /** Optional octree root once {@link #subdivide()} has been called. */
    private OctreeNode3 root;
    private int depth;

    /** @return {@code true} once a root has been installed. */
    public boolean hasRoot() {
        return root != null;
    }

    /** Clusters materialised by {@link #buildClusters()}. */
    private Map<Integer, ItemGroup> clusters =
            new HashMap<Integer, ItemGroup>();

    @NotNull
    private final Function<BoundingBox2, OctreeNode3> nodeFactory;

    /** Decoded string table. */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\n';
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        outer:
        while (true) {
            if (data.length() == 0) { STRINGS = decoded; break; }
            int seed = 26;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 112;
                            break;
                        case 1:
                            key = 15;
                            break;
                        case 2:
                            key = 113;
                            break;
                        case 3:
                            key = 54;
                            break;
                        case 4:
                            key = 85;
                            break;
                        case 5:
                            key = 110;
                            break;
                        default:
                            key = 75;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (phase) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            break;
                        }
                        STRINGS = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\n';
                        offset = -1;
                        break;
                }
                seed = 97;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                phase = 0;
            }
        }
        NEIGHBOR_OFFSETS = new ArrayList<Point3i2>();
        NEIGHBOR_OFFSETS.add(new Point3i2(-1, -1, -1));
        NEIGHBOR_OFFSETS.add(new Point3i2(-1, -1, 0));
        NEIGHBOR_OFFSETS.add(new Point3i2(-1, -1, 1));
        NEIGHBOR_OFFSETS.add(new Point3i2(-1, 0, -1));
        NEIGHBOR_OFFSETS.add(new Point3i2(-1, 0, 0));
        NEIGHBOR_OFFSETS.add(new Point3i2(-1, 0, 1));
        NEIGHBOR_OFFSETS.add(new Point3i2(-1, 1, -1));
        NEIGHBOR_OFFSETS.add(new Point3i2(-1, 1, 0));
        NEIGHBOR_OFFSETS.add(new Point3i2(-1, 1, 1));
        NEIGHBOR_OFFSETS.add(new Point3i2(0, -1, -1));
        NEIGHBOR_OFFSETS.add(new Point3i2(0, -1, 0));
        NEIGHBOR_OFFSETS.add(new Point3i2(0, -1, 1));
        NEIGHBOR_OFFSETS.add(new Point3i2(0, 0, -1));
    }

    /** Cluster with the given id, or null. */
    public ItemGroup getCluster(int id) {
        return clusters.get(id);
    }

    /** {@inheritDoc} */
    @Override
    public Settings getQuery() {
        return gridSpace;
    }

    /** Bounds of all points added so far. */
    public BoundingBox2 getBounds() {
        return bounds;
    }

    /**
     * Construct a grid with the default node factory.
     *
     * @param cellCapacity capacity passed to every new cell
     * @param cellSize     world-unit edge length of a cell
     * @param gridSpace    query settings
     */
    public Grid(int cellCapacity, double cellSize, Settings gridSpace) {
        this(cellCapacity, cellSize, gridSpace, OctreeNode3.defaultFactory());
    }

    /**
     * Convenience constructor: builds the grid and immediately loads
     * {@code points} into it.
     *
     * @param cellCapacity capacity passed to every new cell
     * @param cellSize     world-unit edge length of a cell
     * @param points       points to populate the grid with
     * @param gridSpace    query settings
     */
    public Grid(int cellCapacity, double cellSize, List<Point2> points, Settings gridSpace) {
        this(cellCapacity, cellSize, gridSpace, OctreeNode3.defaultFactory());
        this.addPoints(points);
    }

    /**
     * Primary constructor.
     *
     * @param cellCapacity capacity passed to every new cell
     * @param cellSize     world-unit edge length of a cell (stored with float precision)
     * @param gridSpace    query settings
     * @param nodeFactory  factory used to create {@link OctreeNode3} nodes
     */
    protected Grid(int cellCapacity, double cellSize, Settings gridSpace, Function<BoundingBox2, OctreeNode3> nodeFactory) {
        this.cellCapacity = cellCapacity;
        this.cellSize = (float) cellSize;
        this.gridSpace = gridSpace;
        this.bounds = new BoundingBox2();
        this.nodeFactory = nodeFactory;
    }

    /** Create an octree node with the given bounds that belongs to this grid. */
    @Override
    public OctreeNode3 createNode(BoundingBox2 bounds) {
        OctreeNode3 node = nodeFactory.apply(bounds);
        node.setOwner(this);
        return node;
    }

    /**
     * Insert every point from {@code points} into the grid.
     *
     * @param points points to add
     */
    public void addPoints(List<Point2> points) {
        if (CollectionUtils.isEmpty(points)) return;
        for (Point2 p : points) {
            this.addPoint(p);
        }
    }

    /**
     * Insert a single point into its cell, creating the cell if needed,
     * and extend the grid bounds.
     *
     * @param cloudPoint point to insert
     * @return the cell the point landed in
     */
    public Mode3 addPoint(Point2 cloudPoint) {
        double x = cloudPoint.getX();
        double y = cloudPoint.getY();
        double z = cloudPoint.getZ();

        String key = Mode3.keyOf(x, y, z, cellSize);
        double[] origin = Mode3.originOf(x, y, z, cellSize);

        Mode3 cell = cells.get(key);
        if (cell == null) {
            cell = Mode3.create(cellCapacity, origin, cellSize);
            cells.put(cell.getKey(), cell);
        }
        cell.add(cloudPoint);

        if (bounds == null) {
            bounds = new BoundingBox2();
        }
        bounds.extend(x, y, z);

        return cell;
    }

    /**
     * Rasterise a planar polygon into grid points.
     *
     * <p>The points are projected into their own plane via
     * {@link ExportProfile}, filled as a 2D bitmap sampled at half a
     * cell size, and every set pixel is added to the grid as a point.
     *
     * @param pointList polygon points, at least 3
     * @return number of grid points added
     */
    public int addTriangles(List<?> pointList) {
        if (CollectionUtils.isEmpty(pointList)) return 0;
        if (pointList.size() < 3) return 0;

        BiPredicate positionLambda =
                CollectionUtils.positionReader(pointList);
        if (positionLambda == null)
            return 0;

        Vec3d normal = Centroids.normal(pointList);
        if (normal == null)
            return 0;
        PointD3 centroid = Centroids.centroid(pointList);

        ExportProfile matrix = new ExportProfile();
        matrix.setNormal(normal, false);
        matrix.setOrigin(centroid);

        double[] uv = new double[3];
        List<Vec2d> profile = new ArrayList<Vec2d>();
        for (Object pointObj : pointList) {
            if (!positionLambda.test(pointObj, uv)) {
                return 0;
            }
            profile.add(new Vec2d(
                    matrix.toU(uv),
                    matrix.toV(uv)
            ));
        }
        double step = cellSize * 0.5;
        Map filled = PropertyParser.rasterize(profile, step);
        if (filled == null) {
            return 0;
        }
        int total = 0;
        int w = (int) filled.get(STRINGS[14]);
        int h = (int) filled.get(STRINGS[13]);
        double ox = (double) filled.get(STRINGS[10]);
        double oy = (double) filled.get(STRINGS[1]);

        boolean[] bits = (boolean[]) filled.get(STRINGS[6]);

        for (int x = 0; x < w; x += 1) {
            for (int y = 0; y < h; y += 1) {
                if (bits[y * w + x]) {
                    double px = ox + x * step;
                    double py = oy + y * step;

                    addPoint(new FanPoints(matrix.toWorldX(px, py, 0), matrix.toWorldY(px, py, 0), matrix.toWorldZ(px, py, 0)));
                    total++;
                }
            }
        }
        return total;
    }

    /**
     * Walk a {@link Bundle}'s meshes and ingest every
     * {@link FaceIndices} via {@link #addTriangles(List)}.
     *
     * <p>Faces that are not planar are converted by
     * {@link ShapeFactory#fromPolygon(List, Matrix4Store)} into a new
     * {@link Bundle}, which is processed recursively.
     *
     * @param bundle bundle whose transform is applied to its vertices
     * @param total  running total threaded through recursive calls
     * @return new running total
     */
    public int collectFaces(Bundle bundle, int total) {
        PointD3[] firstPointList = bundle.vertices;
        Matrix4Store modL2w = bundle.getTransform();
        if (modL2w != null && !modL2w.equals(ArrayUtils.identity())) {
            firstPointList = new PointD3[bundle.vertices.length];
            for (int i = 0; i < firstPointList.length; i += 1) {
                PointD3 workP = new PointD3(bundle.vertices[i]);
                modL2w.transform(workP);
                firstPointList[i] = workP;
            }
        }
        for (Mesh meshK : bundle.meshes) {
            if (CollectionUtils.isEmpty(meshK.items)) continue;
            for (FaceIndices face : meshK.items) {
                List<PointD3> fpList = new ArrayList<PointD3>();
                for (Integer index : face.vertexIndices) {
                    fpList.add(firstPointList[index]);
                }
                if (Centroids.isPlanar(fpList)) {
                    total += this.addTriangles(fpList);
                } else {
                    Bundle newBundle = ShapeFactory.fromPolygon(fpList, null);
                    if (newBundle != null) {
                        total = this.collectFaces(newBundle, total);
                    }
                }
            }
        }
        return total;
    }

    /**
     * For every non-empty cell, store the summed point count of the cell
     * and its neighbours and the number of neighbours in the cell's
     * {@link ConfigStore}.
     *
     * @param searchDepth radius (in cells) over which to count
     *                    neighbours
     */
    public void accumulateCounts(int searchDepth) {
        for (Map.Entry<String, Mode3> entry : cells.entrySet()) {
            int count = 0;
            Mode3 cell = entry.getValue();
            if (cell == null || cell.size() <= 0) continue;
            int cellWeight = cell.size();

            List<Mode3> neighbors = this.neighbors(cell, searchDepth);
            if (neighbors != null) {
                count += neighbors.size();
                for (Mode3 ngh : neighbors) {
                    cellWeight += ngh.size();
                }
            }

            if (cell.getData() == null) {
                cell.setData(new ConfigStore());
            }
            ConfigStore cellSpace = cell.getData();
            cellSpace.set(STRINGS[16], cellWeight);
            cellSpace.set(STRINGS[11], count);
        }
    }

    /**
     * Collect cells inside the box centred on {@code (x, y, z)} with an
     * edge length of {@code (2 * radius + 1)} cells.
     *
     * @param x      query x
     * @param y      query y
     * @param z      query z
     * @param radius cell-radius along each axis
     * @return set of cells in the region, or {@code null} when no tree
     *         has been built
     */
    private Set<Mode3> cellsNear(double x, double y, double z, int radius) {
        if (!hasRoot())
            return null;
        BoundingBox2 bounds = new BoundingBox2();
        double halfSpan = 0.5 * ((2 * radius + 1) * cellSize);
        bounds.extend(x - halfSpan, y - halfSpan, z - halfSpan);
        bounds.extend(x + halfSpan, y + halfSpan, z + halfSpan);
        return this.cellsIn(bounds);
    }


    /**
     * Collect every cell held by the octree leaves that intersect
     * {@code bounds}.
     *
     * @param bounds AABB in world coordinates
     * @return set of cells inside {@code bounds}, or {@code null} when
     *         no tree has been built or the bounds are invalid
     */
    private Set<Mode3> cellsIn(BoundingBox2 bounds) {
        if (!hasRoot()) return null;
        if (!BoundingBox2.isValid(bounds)) return null;
        Set<Mode3> cells = new HashSet<Mode3>();
        Set<Node5> leaves = new HashSet<Node5>();
        Bounds2 bounds2 = Bounds2.fromBox(bounds, gridSpace);
        Filter3 filter = new Filter3(new BoxRegion(bounds));
        root.collect(filter, leaves);
        for (Node5 leaf : leaves) {
            if (!(leaf instanceof OctreeNode3)) continue;
            OctreeNode3 octreeNode = (OctreeNode3) leaf;
            Map cellMap = octreeNode.getCells();
            if (cellMap == null) continue;

            for (Object object : cellMap.entrySet()) {
                Mode3 cell = (Mode3) ((Map.Entry) object).getValue();
                if (cell != null) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    /**
     * Build a direction -&gt; neighbour mapping from the cells directly
     * adjacent to {@code cell} along exactly one axis (0/1: +x/-x,
     * 2/3: +y/-y, 4/5: +z/-z).
     *
     * @param cell start cell
     * @return map of direction code to neighbouring cell, or null
     */
    public Map<Integer, Mode3> neighborsOf(Mode3 cell) {
        List<Mode3> neighbors = this.neighbors(cell, 1);
        if (CollectionUtils.isEmpty(neighbors)) return null;

        Map<Integer, Mode3> neighborsOf = new HashMap<Integer, Mode3>();
        PointD3 ctr = cell.getCenter();
        for (Mode3 neighbor : neighbors) {
            if (neighbor == cell) continue;
            PointD3 ngCtr = neighbor.getCenter();
            double xDif = ngCtr.x - ctr.x;
            double yDif = ngCtr.y - ctr.y;
            double zDif = ngCtr.z - ctr.z;
            boolean xNear = false;
            if (Math.abs(xDif) > Constants.EPSILON) xNear = true;
            boolean yNear = false;
            if (Math.abs(yDif) > Constants.EPSILON) yNear = true;
            boolean zNear = false;
            if (Math.abs(zDif) > Constants.EPSILON) zNear = true;
            int axes = (xNear ? 1 : 0) + (yNear ? 1 : 0) + (zNear ? 1 : 0);
            if (axes != 1) continue;
            if (xNear && Math.abs(xDif) < 1.1 * cellSize) {
                neighborsOf.put(xDif > 0 ? 0 : 1, neighbor);
            } else if (yNear && Math.abs(yDif) < 1.1 * cellSize) {
                neighborsOf.put(yDif > 0 ? 2 : 3, neighbor);
            } else if (zNear && Math.abs(zDif) < 1.1 * cellSize) {
                neighborsOf.put(zDif > 0 ? 4 : 5, neighbor);
            }
        }
        return neighborsOf;
    }

    /**
     * Look up a cell's neighbours within {@code searchRadius} grid units.
     *
     * <p>Uses the octree when available, otherwise looks up the
     * {@code (2r+1)^3} cell keys around {@code cell}.</p>
     *
     * @param cell         start cell
     * @param searchRadius radius in grid units
     * @return list of non-empty neighbours, excluding {@code cell}
     *         itself; {@code null} when none found
     */
    List<Mode3> neighbors(Mode3 cell, int searchRadius) {
        if (cell == null) return null;
        List<Mode3> neighbors = null;
        if (!hasRoot()) {
            int[] indexXYZ = cell.getIndices();
            for (int xGrid = -searchRadius; xGrid <= searchRadius; xGrid += 1) {
                for (int yGrid = -searchRadius; yGrid <= searchRadius; yGrid += 1) {
                    for (int zGrid = -searchRadius; zGrid <= searchRadius; zGrid += 1) {
                        if (xGrid == 0 && yGrid == 0 && zGrid == 0) continue;
                        String key = Mode3.indexKey(indexXYZ[0] + xGrid, indexXYZ[1] + yGrid, indexXYZ[2] + zGrid);
                        Mode3 neighbor = cells.get(key);
                        if (neighbor != null && neighbor.size() > 0) {
                            if (neighbors == null) {
                                neighbors = new ArrayList<Mode3>();
                            }
                            neighbors.add(neighbor);
                        }
                    }
                }
            }
        } else {
            PointD3 pos = cell.getCenter();
            Set<Mode3> nearbyCells = this.cellsNear(pos.x, pos.y, pos.z, searchRadius);
            if (nearbyCells != null) {
                for (Mode3 neighbor : nearbyCells) {
                    if (neighbor.size() <= 0 || neighbor == cell) continue;
                    if (neighbors == null) {
                        neighbors = new ArrayList<Mode3>();
                    }
                    neighbors.add(neighbor);
                }
            }
        }

        return neighbors;
    }

    /**
     * Find neighbours within radius 2 that haven't yet been visited.
     *
     * <p>The {@code unvisited} map is modified in place: every newly
     * returned neighbour is added to it so the next call skips it.
     *
     * @param cell      start cell
     * @param unvisited map of cell keys already visited; extended with
     *                  any new neighbours returned
     * @return list of unvisited neighbours, or {@code null}
     */
    List<Mode3> unvisitedNeighbors(Mode3 cell, Map<String, Mode3> unvisited) {
        if (cell == null) return null;
        List<Mode3> neighbors = null;
        int[] ijk = cell.getIndices();
        final int searchRadius = 2;
        if (!hasRoot()) {
            for (int xGrid = -searchRadius; xGrid <= searchRadius; xGrid += 1) {
                for (int yGrid = -searchRadius; yGrid <= searchRadius; yGrid += 1) {
                    for (int zGrid = -searchRadius; zGrid <= searchRadius; zGrid += 1) {
                        if (xGrid == 0 && yGrid == 0 && zGrid == 0) continue;
                        String key = Mode3.indexKey(ijk[0] + xGrid, ijk[1] + yGrid, ijk[2] + zGrid);
                        Mode3 neighbor = cells.get(key);
                        boolean neighborVisited = unvisited.get(key) != null;
                        if (neighbor != null && neighbor.size() > 0 && !neighborVisited) {
                            if (neighbors == null) {
                                neighbors = new ArrayList<Mode3>();
                            }
                            neighbors.add(neighbor);
                            unvisited.put(key, neighbor);
                        }
                    }
                }
            }
        } else {
            PointD3 pos = cell.getCenter();
            Set<Mode3> nearbyCells = this.cellsNear(pos.x, pos.y, pos.z, searchRadius);
            if (nearbyCells != null) {
                for (Mode3 neighbor : nearbyCells) {
                    if (neighbor == cell) continue;
                    String key = neighbor.getKey();
                    boolean neighborVisited = unvisited.get(key) != null;
                    if (neighbor.size() > 0 && !neighborVisited) {
                        if (neighbors == null) {
                            neighbors = new ArrayList<Mode3>();
                        }
                        neighbors.add(neighbor);
                        unvisited.put(key, neighbor);
                    }
                }
            }
        }

        return neighbors;
    }

    /**
     * Expand from {@code start} without a limit and return the expanded
     * cells.
     *
     * @param start seed cell
     * @return expanded list of cells
     */
    public List<Mode3> walkFrom(Mode3 start) {
        Expander expander = new Expander(this, start);
        expander.expandLimit(-1);
        return expander.getExpanded();
    }

    /**
     * Overload of {@link #cellsWithin(double, double, double, double)}
     * that ignores the query argument.
     *
     * @param x     centre x
     * @param y     centre y
     * @param z     centre z
     * @param query unused query parameter
     * @param interestDistance query radius in world units
     * @return non-empty cells around the centre
     */
    public List<Mode3> cellsAround(double x, double y, double z, Settings query, double interestDistance) {
        return this.cellsWithin(x, y, z, interestDistance);
    }

    /**
     * Build a grid from {@code pointList}, find the populated cell nearest
     * to {@code point}, and expand from it until {@code numOfPoints}
     * have been collected.
     *
     * @param point       query point
     * @param query       query settings
     * @param cellCapacity capacity passed to every new cell
     * @param cellSize    world-unit edge length
     * @param pointList   seed point list
     * @param numOfPoints desired number of points to collect
     * @return points near {@code point}, or {@code null} when no
     *         cell is found
     */
    public static List<Point2> findPointsNear(PointD3 point, Settings query, int cellCapacity, float cellSize, List<Point2> pointList, int numOfPoints) {
        Grid grid = new Grid(cellCapacity, cellSize, pointList, query);
        Mode3 cell = grid.nearestCell(point.x, point.y, point.z, 5.0f * cellSize);
        if (cell == null) {
            Log.LOGGER.error(STRINGS[7]);
            return null;
        }
        Expander expander = new Expander(grid, cell);
        return expander.findElements(numOfPoints, numOfPoints);
    }

    /**
     * Non-empty cells within a cube of the given radius around a point.
     *
     * @param x              centre x
     * @param y              centre y
     * @param z              centre z
     * @param interestRadius world-unit radius
     * @return non-empty cells in the region
     */
    public List<Mode3> cellsWithin(double x, double y, double z, double interestRadius) {
        List<Mode3> neighbors = new ArrayList<Mode3>();
        int searchRadius = (int) (interestRadius / cellSize);
        if (searchRadius == 0) searchRadius = 1;
        if (!hasRoot()) {
            for (int xGrid = -searchRadius; xGrid <= searchRadius; xGrid += 1) {
                for (int yGrid = -searchRadius; yGrid <= searchRadius; yGrid += 1) {
                    for (int zGrid = -searchRadius; zGrid <= searchRadius; zGrid += 1) {
                        String key = Mode3.keyOf(x + xGrid * cellSize, y + yGrid * cellSize, z + zGrid * cellSize, cellSize);
                        Mode3 neighbor = cells.get(key);
                        if (neighbor != null && neighbor.size() > 0) {
                            neighbors.add(neighbor);
                        }
                    }
                }
            }
        } else {
            Set<Mode3> nearbyCells = this.cellsNear(x, y, z, searchRadius);
            if (nearbyCells != null) {
                for (Mode3 neighbor : nearbyCells) {
                    if (neighbor.size() > 0) {
                        neighbors.add(neighbor);
                    }
                }
            }
        }
        return neighbors;
    }

    /**
     * Closest non-empty cell within {@code searchRadius} world units
     * of {@code (x, y, z)}. Ties break by first-encountered.
     *
     * @param x            query x
     * @param y            query y
     * @param z            query z
     * @param searchRadius search radius in world units
     * @return nearest cell, or {@code null}
     */
    public Mode3 nearestCell(double x, double y, double z, double searchRadius) {
        Mode3 nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;
        List<Mode3> neighbors = cellsWithin(x, y, z, searchRadius);
        for (Mode3 neighbor : neighbors) {
            PointD3 neighborPoint = neighbor.getCenter();
            double distance = Geometry2.distance(neighborPoint.x, neighborPoint.y, neighborPoint.z, x, y, z);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = neighbor;
            }
        }
        return nearest;
    }


    /**
     * Look up the cell containing {@code (x, y, z)}; no cell is created.
     *
     * @param x query x
     * @param y query y
     * @param z query z
     * @return the cell at that grid location, or {@code null}
     */
    public Mode3 cellAt(double x, double y, double z) {
        String key = Mode3.keyOf(x, y, z, cellSize);
        return cells.get(key);
    }

    /**
     * Build adjacency-based clusters of cells.
     *
     * <p>The algorithm walks every cell in the bounding box of the
     * grid's points and links active cells into the same
     * {@link ItemGroup} when they touch (26-neighbourhood) an active cell
     * that precedes them in scan order. The resulting groups are
     * available through {@link #getCluster(int)}.</p>
     *
     * @return {@code true} on success; {@code false} if the bounds
     *         could not be queried
     */
    public boolean buildClusters() {
        clusters = new HashMap<Integer, ItemGroup>();
        Map<Integer, ItemGroup> clusters = new HashMap<Integer, ItemGroup>();
        List<Integer> ids = new ArrayList<Integer>();
        int id = 1;

        double[] minXYZWorld = bounds.getMinArray();
        if (minXYZWorld == null) return false;
        int[] minXYZI = Mode3.indicesOf(minXYZWorld[0], minXYZWorld[1], minXYZWorld[2], cellSize);
        int minX = minXYZI[0];
        int minY = minXYZI[1];
        int minZ = minXYZI[2];
        double[] maxXYZWorld = bounds.getMaxArray();
        if (maxXYZWorld == null) return false;
        int[] maxXYZI = Mode3.indicesOf(maxXYZWorld[0], maxXYZWorld[1], maxXYZWorld[2], cellSize);
        int xBound = 1 + maxXYZI[0] - minX;
        int yBound = 1 + maxXYZI[1] - minY;
        int zBound = 1 + maxXYZI[2] - minZ;

        for (int x = 0; x < xBound; x += 1) {
            for (int y = 0; y < yBound; y += 1) {
                for (int z = 0; z < zBound; z += 1) {
                    String key = Mode3.indexKey(minX + x, minY + y, minZ + z);
                    Mode3 cell = cells.get(key);
                    if (cell == null || !cell.isActive()) continue;
                    ids.clear();
                    for (Point3i2 offset : NEIGHBOR_OFFSETS) {
                        String neighborKey = Mode3.indexKey(minX + x + offset.x, minY + y + offset.y, minZ + z + offset.z);
                        Mode3 neighbor = cells.get(neighborKey);
                        if (neighbor != null) {
                            if (!neighbor.isActive()) continue;
                            if (!ids.contains(neighbor.getClusterId())) {
                                ids.add(neighbor.getClusterId());
                            }
                        }
                    }
                    if (!ids.isEmpty()) {
                        // Merge the other neighbouring clusters into the first one and add the cell to it.
                        int clusterId = ids.get(0);
                        ItemGroup cluster = clusters.get(clusterId);
                        if (cluster == null) continue;
                        if (ids.size() > 1) {
                            for (int otherId : ids) {
                                if (otherId != clusterId) {
                                    ItemGroup neighborCluster = clusters.get(otherId);
                                    if (neighborCluster != null) {
                                        List<Mode3> neighborItems = neighborCluster.getItems();
                                        for (Mode3 neighborCell : neighborItems) {
                                            neighborCell.setClusterId(clusterId);
                                        }
                                        cluster.addAllItems(neighborItems);
                                        clusters.put(otherId, null);
                                    }
                                }
                            }
                        }
                        cluster.addItem(cell);
                        cell.setClusterId(clusterId);
                        continue;
                    }
                    ItemGroup cluster = new ItemGroup(this);
                    clusters.put(id, cluster);
                    cluster.addItem(cell);
                    cell.setClusterId(id);
                    id++;
                }
            }
        }
        for (Map.Entry<Integer, ItemGroup> entry : clusters.entrySet()) {
            int clusterId = entry.getKey();
            ItemGroup cluster = entry.getValue();
            if (cluster != null && !cluster.getItems().isEmpty()) {
                this.clusters.put(clusterId, cluster);
            }
        }
        return true;
    }


    /**
     * Materialise the cells as a {@link Node4}.
     *
     * @param gridSpace query settings
     * @return node built from the cells
     */
    @Override
    public Node4 buildNode(Settings gridSpace) {
        return Mode3.buildNode(this, cells);
    }

    /**
     * Build a mesh bundle from the cells.
     *
     * <p>Every cell whose {@link ConfigStore} carries a type is added to
     * one of three meshes according to that type. Cells of the graded
     * type get an appearance whose colour is interpolated in 50 steps
     * between the two given values.</p>
     *
     * @param matrix   transform passed to each cell
     * @param minLevel value mapped to the start colour
     * @param maxLevel value mapped to the end colour
     * @return mesh bundle
     */
    public Bundle toBundle(Matrix4Store matrix, double minLevel, double maxLevel) {
        boolean transparent = false;
        Bundle bundle = new Bundle(null);
        bundle.meshes = new ArrayList<Mesh>();
        Mesh droplet = new Mesh(STRINGS[9]);
        bundle.meshes.add(droplet);
        Mesh ribbon = new Mesh(STRINGS[17]);
        bundle.meshes.add(ribbon);
        Mesh prism = new Mesh(STRINGS[8]);
        bundle.meshes.add(prism);
        bundle.appearances = new HashMap<String, Appearance2>();
        Appearance2 appearance = new Appearance2();
        appearance.setName(STRINGS[3]);
        appearance.setMode(false, 1, 2);
        if (transparent)
            appearance.setTransparency(0.7f);
        appearance.setDiffuse(0f, 1f, 0f);
        appearance.setAmbient(0f, 0f, 0f);
        appearance.setSpecular(0.5f, 0.5f, 0.5f);
        bundle.appearances.put(STRINGS[3], appearance);
        appearance = new Appearance2();
        appearance.setName(STRINGS[0]);
        appearance.setMode(false, 1, 2);
        if (transparent)
            appearance.setTransparency(0.7f);
        appearance.setDiffuse(0f, 0f, 1f);
        appearance.setAmbient(0f, 0f, 0f);
        appearance.setSpecular(0.5f, 0.5f, 0.5f);
        bundle.appearances.put(STRINGS[0], appearance);

        int interpolationSteps = 50;
        float[] startColor = {1f, 1f, 0f};
        float[] endColor = {1f, 0f, 0f};
        float[] colorDelta = new float[3];
        for (int i = 0; i < 3; i += 1) {
            colorDelta[i] = endColor[i] - startColor[i];
        }
        float[] colorStep = new float[3];
        for (int i = 0; i < 3; i += 1) {
            colorStep[i] = colorDelta[i] / interpolationSteps;
        }
        double levelRange = maxLevel - minLevel;
        appearance = new Appearance2();
        appearance.setName(STRINGS[5]);
        appearance.setMode(false, 1, 2);
        if (transparent)
            appearance.setTransparency(0.7f);
        appearance.setDiffuse(1f, 0f, 0f);
        appearance.setAmbient(0f, 0f, 0f);
        appearance.setSpecular(0.5f, 0.5f, 0.5f);
        bundle.appearances.put(STRINGS[5], appearance);

        List<PointD3> points = new ArrayList<PointD3>();
        for (Map.Entry<String, Mode3> entry : cells.entrySet()) {
            Mode3 cell = entry.getValue();
            if (cell == null) continue;
            ConfigStore cellDb = cell.getData();
            if (cellDb == null) continue;

            String pointType = (String) cellDb.get(STRINGS[18]);
            if (pointType == null) continue;
            String path = null;

            Mesh mesh = null;
            float[] color = new float[3];

            if (pointType.equals(STRINGS[3])) {
                mesh = prism;
                path = STRINGS[3];
            } else if (pointType.equals(STRINGS[5])) {
                mesh = droplet;
                double level = cellDb.contains(STRINGS[4]) ? (Double) cellDb.get(STRINGS[15]) : -1.0;
                if (level != -1.0) {
                    double encodedLevel = (level - minLevel) / levelRange;
                    if (encodedLevel < 0.0)
                        encodedLevel = 0;
                    if (encodedLevel > 1.0)
                        encodedLevel = 1.0;
                    int stepIndex = (int) (encodedLevel * interpolationSteps);
                    if (stepIndex >= interpolationSteps)
                        stepIndex = interpolationSteps - 1;
                    path = STRINGS[5] + stepIndex;
                    if (!bundle.appearances.containsKey(path)) {
                        appearance = new Appearance2();
                        appearance.setName(path);
                        appearance.setMode(false, 1, 2);
                        appearance.setTransparency(0.7f);
                        for (int i = 0; i < 3; i += 1) {
                            color[i] = startColor[i] + stepIndex * colorStep[i];
                            if (color[i] < 0f) color[i] = 0f;
                            if (color[i] > 1f) color[i] = 1f;
                        }
                        appearance.setDiffuse(color[0], color[1], color[2]);
                        appearance.setAmbient(0f, 0f, 0f);
                        appearance.setSpecular(0.5f, 0.5f, 0.5f);
                        bundle.appearances.put(path, appearance);
                    }
                } else {
                    path = STRINGS[5];
                }
            } else if (pointType.equals(STRINGS[0])) {
                mesh = ribbon;
                path = STRINGS[0];
            }

            if (mesh != null)
                cell.appendTo(mesh, points, path, false, matrix, this);
        }
        bundle.vertices = (CollectionUtils.isEmpty(points) ? null :
                points.toArray(new PointD3[points.size()]));

        if (Counter.count() == 0)
            Cluster.setShared(new String[4]);
        return bundle;
    }

    //-------------------------------------------------------------------------
    // Index interface members
    //-------------------------------------------------------------------------

    /** A Grid has nothing to rebuild. */
    @Override
    public void rebuild() {
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public Filter4 getStatistics() {
        return null;
    }

    /**
     * Add to {@code pointList} the query results of every active cell
     * that lies in the projected bounds of the given tools.
     */
    @Override
    public void populate(List<AbstractTool> tools,
                         List<AbstractTool> excluded,
                         List<Point2> pointList,
                         boolean random,
                         int numOfPoints,
                         Function<? super Point2, Point2> binary,
                         int limit) {
        if (CollectionUtils.isEmpty(tools)) return;
        Settings gridSpace = getQueryCompat();
        BoundingBox2 bounds = new BoundingBox2();
        for (AbstractTool abstractTool : tools) {
            Node4 uNode = abstractTool.getGroup();
            if (uNode == null) continue;
            BoundingBox2 nodeBounds = uNode.getBoundingBox();
            if (!BoundingBox2.isValid(nodeBounds)) continue;
            PointF3[] nodeBoxCorners = nodeBounds.getCorners(false);
            for (PointF3 boxCorner : nodeBoxCorners) {
                bounds.include(Project2.project(
                        TransformUtils.transformedPointF(boxCorner, uNode.getTransform()),
                        gridSpace));
            }
        }

        if (!BoundingBox2.isValid(bounds)) return;

        if (!hasRoot()) {
            float[] minT = bounds.getMinF();
            float[] maxT = bounds.getMaxF();
            int[] cellMin = Mode3.indicesOf(minT[0], minT[1], minT[2], cellSize);
            int[] cellMax = Mode3.indicesOf(maxT[0], maxT[1], maxT[2], cellSize);
            int xMin = cellMin[0];
            int yMin = cellMin[1];
            int zMin = cellMin[2];
            int xRange = cellMax[0] - cellMin[0] + 1;
            int yRange = cellMax[1] - cellMin[1] + 1;
            int zRange = cellMax[2] - cellMin[2] + 1;
            for (int x = 0; x < xRange; x += 1) {
                for (int y = 0; y < yRange; y += 1) {
                    for (int z = 0; z < zRange; z += 1) {
                        String key = Mode3.indexKey(xMin + x, yMin + y, zMin + z);
                        Mode3 cell = cells.get(key);
                        if (cell != null && cell.isActive()) {
                            List items = cell.query(tools, excluded, limit, getQueryCompat());
                            if (items == null || items.isEmpty()) continue;
                            pointList.addAll(items);
                        }
                    }
                }
            }
            return;
        }

        Set<Mode3> cellsSelected = this.cellsIn(bounds);
        if (cellsSelected == null) return;
        for (Mode3 cellItem : cellsSelected) {
            if (!cellItem.isActive()) continue;
            List items = cellItem.query(tools, excluded, limit, getQueryCompat());
            if (items == null || items.isEmpty()) continue;
            pointList.addAll(items);
        }

    }

    /** Not supported by the grid; always returns null. */
    @Override
    public Point2 createItem(PointD3 point,
                             Vec3d normal,
                             double ax,
                             double ay,
                             float interestRadius,
                             boolean flag,
                             int mode,
                             int level,
                             Item2 item,
                             boolean raySegment,
                             List<AbstractTool> tools,
                             CombineMode combineMode,
                             List<AbstractTool> excluded,
                             Predicate<Point2> binary) {
        return null;
    }

    /**
     * Organise the cells in an octree.
     *
     * <p>The root edge length is the cell size doubled until it reaches
     * the largest extent of the grid bounds; the root is centred on the
     * bounds. Every cell is then inserted into the tree and given its
     * direct neighbours.</p>
     */
    public void subdivide() {
        this.root = null;
        if (!BoundingBox2.isValid(bounds)) return;
        BoundingBox2 bounds = new BoundingBox2();
        PointD3 center = this.bounds.getCenter();
        double maxSize = this.bounds.getMaxExtent();
        double cellSize = this.cellSize;
        depth = 0;
        while (cellSize < maxSize) {
            cellSize *= 2;
            depth += 1;
        }

        cellSize *= 0.5;
        bounds.extend(center.x - cellSize, center.y - cellSize, center.z - cellSize);
        bounds.extend(center.x + cellSize, center.y + cellSize, center.z + cellSize);
        Node5 newRoot = createNode(bounds);
        this.setRoot(newRoot);

        for (Map.Entry<String, Mode3> cellMapEntry : cells.entrySet()) {
            Mode3 cell = cellMapEntry.getValue();
            if (cell == null) continue;
            this.insertIntoTree(cell);
        }

        for (Map.Entry<String, Mode3> cellMapEntry : cells.entrySet()) {
            Mode3 cell = cellMapEntry.getValue();
            if (cell == null) continue;
            cell.setNeighbors(this.neighborsOf(cell));
        }
    }
    
    /**
     * Invoke an action on every cell in the grid, skipping null entries.
     *
     * @param cellAction consumer to invoke on each cell
     */
    public void forEachCell(Consumer<Mode3> cellAction) {
        if (cellAction == null) return;
        for (Map.Entry<String, Mode3> cellEntry : cells.entrySet()) {
            Mode3 cell = cellEntry.getValue();
            if (cell == null) continue;
            cellAction.accept(cell);
        }
    }
    
    /**
     * Insert a cell into the installed octree, creating any missing
     * nodes along the branch path from the root.
     *
     * @param cell cell to insert
     */
    private void insertIntoTree(Mode3 cell) {
        if (!hasRoot() || !BoundingBox2.isValid(root.getBounds())) return;
        PointD3 cellP = cell.getCenter();
        List<Integer> branchSeqKeys =
                Node5.branchPath(cellP.x, cellP.y, cellP.z, root.getBounds(), depth);
        if (branchSeqKeys == null) return;
        OctreeNode3 currentNode = null;
        for (int i = 0; i < branchSeqKeys.size(); i += 1) {
            if (i == 0) {
                currentNode = root;
                continue;
            }

            OctreeNode3 prevNode = currentNode;
            int branch = branchSeqKeys.get(i);
            Node5 child = prevNode.getChild(branch);
            if (child == null) {
                child = createNode(prevNode.getChildBounds(branch));
                prevNode.setChild((byte) branch, child);
            }
            currentNode = (OctreeNode3) child;
            if (currentNode.getDepth() == depth) {
                if (i != branchSeqKeys.size() - 1) {
                    Log.LOGGER.debug(STRINGS[2]);
                }
            }

            if (i == branchSeqKeys.size() - 1) {
                currentNode.addCell(cell);
            }
        }
    }

    // -- Root handling -----------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public Node5 getRoot() {
        return root;
    }

    /** Installs a new root; only valid while no root is set. */
    @Override
    public Node5 setRoot(Node5 root) {
        if (this.root != null || !(root instanceof OctreeNode3))
            throw new UnsupportedOperationException(STRINGS[12]);
        this.root = (OctreeNode3) root;
        this.root.setParent((Node5) null);
        this.root.setOctant((byte) 0);
        this.root.initialize();
        return this.root;
    }

    /** {@inheritDoc} */
    @Override
    public void setQuery(Settings query) {
        gridSpace = query;
    }

    /** A grid has no keys. */
    @NotNull
    @Override
    public Stream<Key> keys() {
        return Stream.empty();
    }

    /** {@inheritDoc} */
    @Override
    public String getLabel() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public Object execute(String token, String... operation) {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<MenuEntry> getMenuEntries(InputEvent2 inputRecord) {
        return null;
    }


    /**
     * Margin added to the distances in {@link #boundsDistance(double, double, double)}.
     *
     * @return margin in world units
     */
    public double getMargin() {
        return Geometry2.DIAGONAL_FACTOR * 0.5 * cellSize;
    }

    /**
     * Minimum and maximum distance from {@code (x, y, z)} to the cells,
     * widened by {@link #getMargin()}.
     *
     * @return (min, max) distance, or {@code null} when there are no cells
     */
    public Vec2d boundsDistance(double x, double y, double z) {
        double distanceToMinBounds = Double.POSITIVE_INFINITY;
        double distanceToMaxBounds = Double.NEGATIVE_INFINITY;
        for (Mode3 cell : this.cells.values()) {
            double distance = Geometry2.distanceSquared(x, y, z, cell.getX(), cell.getY(), cell.getZ());
            if (distance < distanceToMinBounds)
                distanceToMinBounds = distance;
            if (distance > distanceToMaxBounds)
                distanceToMaxBounds = distance;
        }

        if (distanceToMinBounds == Double.POSITIVE_INFINITY || distanceToMaxBounds == Double.NEGATIVE_INFINITY) return null;
        return new Vec2d(
                Math.max(0, Math.sqrt(distanceToMinBounds) - this.getMargin()),
                Math.sqrt(distanceToMaxBounds) + this.getMargin()
        );
    }

    /** Leaf size: the cell size. */
    @Override
    public double getLeafSize() {
        return getCellSize();
    }

}
