package unnamed;

/**
 * One motion parameter of a simulated object: whether it is used and limited, its values (two
 * offsets and an angle) and the range a slider offers for it.
 */
public class Vector6 {

    /** Range of an unlimited parameter, in degrees. */
    static final float FULL_TURN = 180f;

    public String name;
    public boolean enabled;
    public boolean limited;
    public boolean visible = true;
    public float x;
    public float y;
    public float theta;
    /** The value the parameter is set to now, e.g. by its slider. */
    public float value;
    /**
     * Defaults are those of an unlimited parameter, -180 to 180.
     */
    public float minimum = -FULL_TURN;
    public float maximum = FULL_TURN;
    /** Distance between the labelled ticks of the parameter's slider: a quarter of its range. */
    public float tickSpacing = FULL_TURN / 2;

    public Vector6() {
    }

    public Vector6(final String name) {
        this.name = name;
    }

    /**
     * Sets the parameter. A limited parameter ranges between {@code x} and {@code y}; an
     * unlimited one over a full turn.
     */
    public void set(final String name, final boolean enabled, final boolean limited, final float x, final float y, final float theta) {
        this.name = name;
        this.enabled = enabled;
        this.limited = limited;
        this.x = x;
        this.y = y;
        this.theta = theta;
        // The limits may come in either order: x = 30, y = -10 gives -10 to 30.
        this.minimum = limited ? Math.min(x, y) : -FULL_TURN;
        this.maximum = limited ? Math.max(x, y) : FULL_TURN;
        // The floor of 1 keeps ticks apart when the range collapses: x == y gives 1 instead of 0.
        // An unlimited parameter gets 360 / 4 = 90.
        this.tickSpacing = Math.max(1f, (maximum - minimum) / 4f);
    }
}
