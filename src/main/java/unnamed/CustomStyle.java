/*
 * Plain holder of public, non-final fields: eight colors, two positions, two offsets, an opacity,
 * an integer point, and ring and segment counts, with no logic or validation.
 */
package unnamed;

import app.math.IntPoint;
import app.math.PointD3;
import app.math.Vec3d;

public class CustomStyle
{
    public PointD3 colorA;
    public PointD3 colorB;
    public Vec3d positionA;
    public Vec3d positionB;
    public double opacity;
    public PointD3 colorC;
    public PointD3 colorD;
    public PointD3 colorE;
    public PointD3 colorF;
    public PointD3 colorG;
    public PointD3 colorH;
    public IntPoint shape;
    public Vec3d offsetA;
    public Vec3d offsetB;
    public int rings;
    public int segments;
}
