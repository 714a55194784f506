/*
 * A predicate for tree collection that accepts only Node4 objects matching the device given at
 * construction and rejects everything else.
 */
package unnamed;

import java.util.function.Predicate;

class QueryFilter implements Predicate<Pickable> {
    final Drawable drawable;
    private final AudioDevice device;

    QueryFilter(Drawable drawable, AudioDevice device) {
        this.drawable = drawable;
        this.device = device;
    }

    @Override
    public boolean test(Pickable pickable) {
        if (pickable instanceof Node4) {
            // The result depends on the device held by this filter.
            return ((Node4) pickable).matches(device);
        }
        return false;
    }
}
