package unnamed;

/**
 * Tells which points of a cloud may be picked (or drawn), by their quality class: the point
 * quality filter of an application, passed where an {@link Acceptor} is asked.
 */
@FunctionalInterface
public interface PointFilter extends Acceptor {
}
