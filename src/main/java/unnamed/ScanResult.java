package unnamed;

import app.math.PointD3;
import app.math.Vec3f;

public record ScanResult(String name, Vec3f dimensions,
                         PointD3 pivot, PointD3 center, double rotation)
{
    /** The picked handle part, by name. */
    public String getName() { return name; }

    public String getNode() { return name; }

    /** The axis of the picked handle part. */
    public Vec3f getAxis() { return dimensions; }

    public Vec3f getKind() { return dimensions; }

    /** The picked point on the handle. */
    public PointD3 getNearPoint() { return pivot; }

    public PointD3 getFirst() { return pivot; }

    /** The centre of the handle. */
    public PointD3 getCenter() { return center; }

    public PointD3 getSecond() { return center; }
}
