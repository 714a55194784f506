package unnamed;

/** A node that stands for a single point (registry type 3201). */
public interface PointEntity {

    /** The point's x, y and z in the project's frame. */
    double[] getCoordinates();
}
