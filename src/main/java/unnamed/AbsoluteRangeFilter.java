package unnamed;

import java.util.function.Predicate;

/**
 * Accepts points whose absolute measured value is not above the upper bound and is below the lower bound
 */
class AbsoluteRangeFilter implements Predicate<Point2> {

    private final Node4 measure;
    private final double upperBound;
    private final double lowerBound;

    AbsoluteRangeFilter(Node4 measure, double upperBound, double lowerBound) {
        this.measure = measure;
        this.upperBound = upperBound;
        this.lowerBound = lowerBound;
    }

    @Override
    public boolean test(Point2 point) {
        double value = this.measure.signedValueAt(point.getPosition());

        if (Math.abs(value) > this.upperBound)
            return false;

        return Math.abs(value) < this.lowerBound;
    }
}
