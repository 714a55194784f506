package unnamed;

/**
 * A clipping filter: keeps ({@link CollisionMode#ISOLATE}) or removes ({@link CollisionMode#EXCLUDE}) the points
 * inside its target region, or does nothing ({@link CollisionMode#NONE}). The margin widens the region.
 */
public class Filter3 extends AbstractTool {

    /** How the filter acts on the points inside its target. */
    public CollisionMode state;
    /** Margin added around the target region. */
    public float margin;

    public Filter3(Marker target, Project2 project, CollisionMode state, float margin) {
        super(target, project);
        // Null becomes NONE, so state is never null and describe's state.name() can't fail.
        this.state = state == null ? CollisionMode.NONE : state;
        this.margin = margin;
    }

    public Filter3(Marker target, Project2 project) {
        // By default the filter keeps what is inside, with no margin and no project.
        this(target, project, CollisionMode.ISOLATE, 0.0f);
    }

    public Filter3(Marker target, CollisionMode state) {
        this(target, null, state, 0.0f);
    }

    public Filter3(Marker target) {
        this(target, null, CollisionMode.ISOLATE, 0.0f);
    }

    /** A filter keeping what lies inside the object (see {@link Node4#asMarker()}). */
    public Filter3(Node4 shape) {
        this(shape.asMarker());
    }

    public Filter3(Node4 shape, CollisionMode state) {
        this(shape.asMarker(), state);
    }

    public Filter3(Node4 shape, Project2 project, CollisionMode state, float margin) {
        this(shape.asMarker(), project, state, margin);
    }

    /** A filter keeping what lies inside the box. */
    public Filter3(Bounds2 box) {
        this(box.asMarker());
    }

    public CollisionMode getState() {
        return state;
    }

    public void setState(CollisionMode state) {
        this.state = state == null ? CollisionMode.NONE : state;
    }

    public float getMargin() {
        return margin;
    }

    public boolean isIsolated() {
        return state == CollisionMode.ISOLATE;
    }

    public boolean isExcluded() {
        return state == CollisionMode.EXCLUDE;
    }

    @Override
    public boolean canApply() {
        // NONE does nothing even while the filter is enabled.
        return isEnabled() && state != CollisionMode.NONE;
    }

    @Override
    public AbstractTool withTarget(Marker target) {
        // The copy keeps state, margin, view and the enabled flag; only the target changes.
        Filter3 copy = new Filter3(target, getView(), state, margin);
        copy.setEnabled(isEnabled());
        return copy;
    }

    @Override
    protected String describe(boolean alert) {
        // "(off)" is added only in the alert form, and only while the filter is disabled.
        return getName() + " " + state.name().toLowerCase() + (alert && !isEnabled() ? " (off)" : "");
    }

    @Override
    protected String getName() {
        return "filter";
    }

    /** The filter's state values by name: "state", "margin", "enabled". */
    @Override
    public Object lookup(String id) {
        // The id must not be null: a switch on a null string throws NullPointerException.
        switch (id) {
            case "state":
                return state;
            case "margin":
                // Returned boxed as a Float.
                return margin;
            case "enabled":
                return isEnabled();
            default:
                return null;
        }
    }
}
