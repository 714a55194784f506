/*
 * Plain mutable holder of one request's inputs. TaskScheduler.buildResult reads kind to choose
 * among the three MODE constants, may fill in origin and direction, and returns null for any other
 * kind.
 */
package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

import java.awt.Point;
import java.util.List;

public class RenderRequest {
    public Item2 source;
    public Settings settings;
    public Point anchor;
    public PointD3 origin;
    public Vec3d direction;
    public String label;
    public List<AbstractIndex> items;
    public int kind;
    public boolean flag;
    public int count;
    public String outputPath;
    public Document2 options;
    public Object tag;
    public Picture owner;

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
}
