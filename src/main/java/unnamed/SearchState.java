package unnamed;

import org.jogamp.vecmath.Point2d;
import app.math.Vec2d;

import java.util.List;

/**
 * Mutable container for intermediate search data.
 */
public class SearchState {

    /**
     * Found flag.
     */
    public boolean found = false;

    /**
     * First index list.
     */
    public List<Integer> indicesA = null;

    /**
     * Second index list.
     */
    public List<Integer> indicesB = null;

    /**
     * First point list.
     */
    public List<Point2d> pointsA = null;

    /**
     * Second point list.
     */
    public List<Point2d> pointsB = null;

    /**
     * First score.
     */
    public double scoreA = 0;

    /**
     * Second score.
     */
    public double scoreB = 0;

    /**
     * Origin point.
     */
    public Point2d origin = null;

    /**
     * First vector.
     */
    public Vec2d coordsA = null;

    /**
     * Second vector.
     */
    public Vec2d coordsB = null;

    /**
     * First radius.
     */
    public double radiusA = 0;

    /**
     * Second radius.
     */
    public double radiusB = 0;
}
