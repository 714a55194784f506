/*
 * Asks the spatial index for nodes near a point's coordinates, gathers the Node4 items those nodes
 * hold, and accepts the point as soon as any gathered entity contains it.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Accepts points that lie inside any entity found near them in the spatial index
 */
class ContainedInSetFilter implements Predicate<Point2> {

    private final Drawable spatialIndex;

    ContainedInSetFilter(Drawable spatialIndex) {
        this.spatialIndex = spatialIndex;
    }

    @Override
    public boolean test(Point2 point) {
        final double x = point.getX(), y = point.getY(), z = point.getZ();
        var nearbyNodes = this.spatialIndex.query(x, y, z);

        // The set keeps each entity once (by equals), even when several nearby nodes hold it.
        Set<Node4> entities = new HashSet<>();
        for (var node : nearbyNodes) {
            node.forEachItem(innerNode -> {
                if (innerNode instanceof Node4) {
                    entities.add((Node4) innerNode);
                }
            });
        }

        for (var entity : entities) {
            if (entity.contains(x, y, z))
                return true;
        }

        // An empty query result or no containing entity means rejection.
        return false;
    }
}
