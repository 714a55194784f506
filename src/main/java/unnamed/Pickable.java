/*
 * Something that can be picked: target nodes, two bounding boxes, a ray query with a tanTheta
 * tolerance, a non-null source and name, and a timestamp.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import app.math.PointD3;
import app.math.Vec3d;

import java.util.Set;

public interface  Pickable {
    public Set<Node5> getTargets();
    public BoundingBox2 getPrimary();
    public BoundingBox2 getSecondary();
    public VertexSink intersectAt(PointD3 origin, Vec3d direction, double tanTheta);
    public @NotNull PickContext getSource();
    public @NotNull String getName();
    public long getTimestamp();
}
