package unnamed;

/** Tells which points of a cloud may be picked (or drawn). */
@FunctionalInterface
public interface PointFilter {

	boolean accept(Point2 point);
}
