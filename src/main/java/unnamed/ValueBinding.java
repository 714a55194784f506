package unnamed;

import app.math.PointD3;

/**
 * Binds an axis of an orientation editor to two points picked in the scene: the axis named by
 * the direction runs from the start point to the end point.
 */
public class ValueBinding {

    private Direction direction;
    private PointD3 startPoint;
    private PointD3 endPoint;

    public ValueBinding(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public PointD3 getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(PointD3 startPoint) {
        // The point is copied so later changes to the caller's point do not move the binding. A
        // new start, even null, forgets the end picked for the old one.
        this.startPoint = startPoint == null ? null : new PointD3(startPoint);
        this.endPoint = null;
    }

    public PointD3 getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(PointD3 endPoint) {
        // Copied for the same reason; the start point is kept.
        this.endPoint = endPoint == null ? null : new PointD3(endPoint);
    }

    /** Forgets both points. */
    public void clear() {
        startPoint = null;
        endPoint = null;
    }
}
