package unnamed;

/** A point whose position can be changed, e.g. to move a picked point into another frame. */
public interface EditablePoint extends Point2 {

    /** The x coordinate of the point in world space. */
    default double getWorldX() {
        // By default the point's own coordinates count as world coordinates. A point in a local
        // frame has to override all three getters.
        return getX();
    }

    /** The y coordinate of the point in world space. */
    default double getWorldY() {
        return getY();
    }

    /** The z coordinate of the point in world space. */
    default double getWorldZ() {
        return getZ();
    }

    /** Moves the point to the given position. */
    void moveTo(float x, float y, float z);
}
