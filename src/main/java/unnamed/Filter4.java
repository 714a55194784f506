package unnamed;

public class Filter4 {

    /** Flag of a render budget: build the points of a node. */
    public static final int SHOW_POINTS = 1;
    /** Flag of a render budget: build the bounding box of a node. */
    public static final int SHOW_BOUNDS = 2;
}
