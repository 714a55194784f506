package unnamed;

import app.math.PointD3;
import app.math.Vec3f;

public record ScanResult(String name, Vec3f dimensions,
                         PointD3 pivot, PointD3 center, double rotation)
{
}
