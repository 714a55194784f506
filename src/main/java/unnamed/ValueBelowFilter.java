/*
 * Accepts a point when the measure's value at its position is strictly below the threshold, so a
 * value equal to the threshold, for example 5.0 against 5.0, is rejected.
 */
package unnamed;

import java.util.function.Predicate;

/**
 * Filters points where measured value is below threshold
 */
class ValueBelowFilter implements Predicate<Point2> {

    private final Node4 measure;
    private final double threshold;

    ValueBelowFilter(Node4 measure, double threshold) {
        this.measure = measure;
        this.threshold = threshold;
    }

    @Override
    public boolean test(Point2 point) {
        return this.measure.valueAt(point.getPosition()) < this.threshold;
    }
}
