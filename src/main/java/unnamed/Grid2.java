package unnamed;

import app.math.IntPoint;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;

/**
 * A regular 2D grid over a plane that bins points into square cells. Cells are numbered row by row,
 * {@code id = row * columns + column}, row 0 at the lowest y (or at the highest y when the grid is flipped,
 * as images are). After {@link #build()} each non-empty cell holds a {@link Cluster} of the indices of its
 * points, and the cells that touch (by a side or a corner) make up one cluster of cells: a connected blob
 * of points, found under the id of its first cell.
 */
public class Grid2 {
    private final double minX, minY, cellSize;
    private final int columns, rows;
    private final boolean flipY;
    private final List<double[]> points = new ArrayList<>();
    private final List<Integer> indices = new ArrayList<>();
    private int minCount = 1;
    private boolean dropOutside = true;
    private final Map<Integer, List<Cluster>> cells = new TreeMap<>();
    private final Map<Integer, Integer> clusterOf = new TreeMap<>();

    /**
     * @param minCorner lower left corner of the grid
     * @param columns number of cells along x
     * @param rows number of cells along y
     * @param cellSize side of a cell
     * @param flipY whether row 0 is at the highest y
     */
    public Grid2(Tuple2f minCorner, int columns, int rows, double cellSize, boolean flipY) {
        this.minX = minCorner.x;
        this.minY = minCorner.y;
        // Counts below 1 are raised to 1, so the ids and the clamping below always have a valid
        // range.
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
        this.cellSize = cellSize;
        this.flipY = flipY;
    }

    public int getWidth() {
        return columns;
    }

    public int getHeight() {
        return rows;
    }

    /**
     * Adds points to be binned by the next {@link #build()}.
     *
     * @param list the points (2D tuples, or cloud points of which x and y are taken); cluster members are
     *            indices into this list
     * @param minCount the least number of points a cell needs to be kept
     * @param only indices of the points to take, null for all
     * @param replace whether the points added before are dropped
     * @param dropOutside whether points outside the grid are ignored (else they go to the border cells)
     */
    public void addPoints(List<?> list, int minCount, Collection<Integer> only, boolean replace,
            boolean dropOutside) {
        if (replace) {
            points.clear();
            indices.clear();
        }
        // The count and the outside rule apply at the next build to all points held, including
        // those added earlier.
        this.minCount = Math.max(1, minCount);
        this.dropOutside = dropOutside;
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            double[] xy = xy(list.get(i));
            // The caller's index is kept, so cluster members refer to the given list, e.g. only
            // {2, 5} yields members 2 and 5.
            if (xy != null && (only == null || only.contains(i))) {
                points.add(xy);
                indices.add(i);
            }
        }
    }

    private static double[] xy(Object o) {
        if (o instanceof Tuple2d)
            return new double[] { ((Tuple2d) o).x, ((Tuple2d) o).y };
        if (o instanceof Tuple2f)
            return new double[] { ((Tuple2f) o).x, ((Tuple2f) o).y };
        if (o instanceof Point2)
            return new double[] { ((Point2) o).getX(), ((Point2) o).getY() };
        return null;
    }

    /** Bins the points added into the cells and joins the cells that touch into clusters. */
    public void build() {
        cells.clear();
        clusterOf.clear();
        Map<Integer, Cluster> byCell = new TreeMap<>();
        for (int i = 0; i < points.size(); i++) {
            double[] p = points.get(i);
            // floor, not a cast, makes a point just left of minX fall in column -1 and count as
            // outside. E.g. -0.3 cells floors to -1, where a cast would give 0.
            int cx = (int) Math.floor((p[0] - minX) / cellSize);
            int cy = (int) Math.floor((p[1] - minY) / cellSize);
            if (cx < 0 || cy < 0 || cx >= columns || cy >= rows) {
                if (dropOutside)
                    continue;
                // Outside points are clamped into the nearest border cell.
                cx = Math.min(Math.max(cx, 0), columns - 1);
                cy = Math.min(Math.max(cy, 0), rows - 1);
            }
            // The row is flipped after clamping, so the id stays in range.
            if (flipY)
                cy = rows - 1 - cy;
            // computeIfAbsent passes the cell id to the Cluster constructor.
            byCell.computeIfAbsent(cy * columns + cx, Cluster::new).add(indices.get(i));
        }
        // Sparse cells are removed before joining, so they neither form a cluster nor bridge two.
        byCell.values().removeIf(c -> c.size() < minCount);
        // The TreeMap gives ascending ids, so a cluster's id is its lowest cell id.
        for (Integer first : byCell.keySet()) {
            if (clusterOf.containsKey(first))
                continue;
            List<Cluster> blob = new ArrayList<>();
            Deque<Integer> open = new ArrayDeque<>(Collections.singletonList(first));
            // Cells are marked when queued, so none is queued twice. putIfAbsent tests and marks
            // in one step.
            clusterOf.put(first, first);
            while (!open.isEmpty()) {
                int id = open.pop();
                blob.add(byCell.get(id));
                // E.g. with 10 columns, id 23 is column 3, row 2.
                int cx = id % columns, cy = id / columns;
                // The 8 cells around are clipped to the grid, so a cell at a row's end never joins
                // the next row's start.
                for (int y = Math.max(0, cy - 1); y <= Math.min(rows - 1, cy + 1); y++)
                    for (int x = Math.max(0, cx - 1); x <= Math.min(columns - 1, cx + 1); x++)
                        if (byCell.containsKey(y * columns + x) && clusterOf.putIfAbsent(y * columns + x, first) == null)
                            open.push(y * columns + x);
            }
            cells.put(first, blob);
        }
    }

    /** Column and row of the cell holding (x, y); may lie outside the grid. */
    public IntPoint toCell(double x, double y) {
        int cx = (int) Math.floor((x - minX) / cellSize);
        int cy = (int) Math.floor((y - minY) / cellSize);
        // This is not clamped: the result may be negative or beyond the last column or row.
        return new IntPoint(cx, flipY ? rows - 1 - cy : cy);
    }

    /** Ids of the clusters with a cell within rx columns and ry rows of the cell (cx, cy), itself included. */
    public List<Integer> neighbors(int cx, int cy, int rx, int ry) {
        List<Integer> ids = new ArrayList<>();
        // clusterOf is filled only by build, so before it this returns an empty list. Ids come in
        // the order first met.
        for (int y = Math.max(0, cy - ry); y <= Math.min(rows - 1, cy + ry); y++)
            for (int x = Math.max(0, cx - rx); x <= Math.min(columns - 1, cx + rx); x++)
                if (clusterOf.containsKey(y * columns + x) && !ids.contains(clusterOf.get(y * columns + x)))
                    ids.add(clusterOf.get(y * columns + x));
        return ids;
    }

    /** The clusters by id, each the list of its cells, after {@link #build()}. */
    public Map<Integer, List<Cluster>> getCells() {
        return cells;
    }

    /**
     * Draws the cells into an image of width x height pixels, one pixel per cell, row 0 at the bottom: the
     * more points a cell holds, the brighter it is, each point adding step to the grey level.
     */
    public BufferedImage render(Map<Integer, List<Cluster>> toDraw, int width, int height, int step) {
        BufferedImage img = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        if (toDraw == null)
            return img;
        for (List<Cluster> blob : toDraw.values()) {
            for (Cluster c : blob) {
                int x = c.getCell() % columns, y = c.getCell() / columns;
                // Cells beyond the image are skipped.
                if (x >= width || y >= height)
                    continue;
                // E.g. step 20: 5 points give 100, and 13 points give 260, capped at 255.
                int level = Math.min(255, c.size() * step);
                // The image y runs downward, so rows are inverted to put row 0 at the bottom.
                img.setRGB(x, height - 1 - y, new Color(level, level, level).getRGB());
            }
        }
        return img;
    }
}
