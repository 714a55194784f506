package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * base class of a tool applied to a target marker, optionally bound to a project
 */
public abstract class AbstractTool {

    /** data to apply to, should not be null */
    @NotNull
    protected final Marker target;
    /** the project the tool is bound to, could be null */
    @Nullable
    protected final Project2 view;
    /** whether the tool is enabled */
    protected boolean enabled;

    /**
     * create a tool for the specified target
     *
     * @param target content to observe
     * @param owner data holder who holds the specified target
     */
    protected AbstractTool(@NotNull Marker target, @Nullable Project2 owner) {
        this.target = Objects.requireNonNull(target, AbstractTool.nullMessage);
        this.view = owner;
        enabled = true;
    }

    public Marker getTarget() {
        return target;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** whether the instance is in a current target state that can be apply to panels. Should be pure query */
    public abstract boolean canApply();

    /** create a copy with the specified target */
    public abstract AbstractTool withTarget(Marker target);

    /** a copy with the space of the scene object as target */
    public AbstractTool withTarget(Node4 target) {
        return withTarget(target.asMarker());
    }

    /** project the tool is bound to, could be null */
    public @Nullable Project2 getView() {
        return view;
    }

    protected abstract String describe(boolean alert);

    /** get the name of group type */
    protected abstract String getName();

    public void applyStyle(boolean enabled, boolean silent) {
        Counter[] counters = FlagStore.getCounters();
        Node4 group = getGroup();
        if (group == null)
            return;

        if (enabled) {
            group.addStyle(getName(), describe(enabled), silent);
            if (counters == null)
                return;
        }
        group.removeStyle(getName(), silent);
    }

    /**
     * number of items in the target group
     *
     * @return number of items, 0 if the target is not a group
     */
    public int getCount() {
        return (getGroup() == null) ? 0 : getGroup().getCount();
    }

    /**
     * target as a group
     *
     * @return the scene object the target is the space of, null otherwise
     */
    @Deprecated
    public Node4 getGroup() {
        Counter[] counters = FlagStore.getCounters();
        if (target.getOwner() != null && counters == null) {
            return target.getOwner();
        }
        return null;
    }

    /**
     * check the target against the specified bounds of the specified viewer
     *
     * @param bounds spatial index where pre-query is performed
     * @param viewer rendered view
     */
    public boolean matches(BoundingBox2 bounds, Project2 viewer) {
        if (target == null)
            return false;
        Project2 holder = Session2.resolveProject(getView(), viewer);
        return (target.intersects(bounds, holder));
    }

    /**
     * signal whether a view should expose shapes in the specified area
     *
     * @param bounds 3D bounds of shapes
     * @param viewer rendered scene
     */
    public boolean accepts(BoundingBox2 bounds, Project2 viewer) {
        if (target == null)
            return false;
        Project2 holder = Session2.resolveProject(getView(), viewer);
        return (target.contains(bounds, holder));
    }

    /**
     * check whether the boundary of the target passes through the specified bounds: they reach into
     * the target without lying wholly inside it
     *
     * @param bounds 3D bounds to check
     * @param viewer rendered scene
     */
    public boolean intersectsCurve(BoundingBox2 bounds, Project2 viewer) {
        return matches(bounds, viewer) && !accepts(bounds, viewer);
    }

    /**
     * check whether the target matches the specified point
     *
     * @param x x coordinate
     * @param y y coordinate
     * @param z z coordinate
     * @param viewer viewer associated with the policies
     */
    public boolean matchesPoint(double x, double y, double z, Project2 viewer) {
        if (target == null)
            return false;
        Project2 root = Session2.resolveProject(getView(), viewer);
        return (target.containsPoint(x, y, z, root));
    }

    /**
     * provide predicate alternative to the filter
     *
     * @return the target as a predicate
     */
    public Predicate<Point2> asPredicate() {
        return target;
    }

    /** state of the tools */
    public abstract Object lookup(String id);

    /** Whether the tool keeps only what lies inside its target; false but for isolating filters. */
    public boolean isIsolated() {
        return false;
    }

    /**
     * get whether this tool is exclusive, false by default
     */
    public boolean isExclusive() {
        return false;
    }

    /**
     * copy the enabled state from another tool of the same target and project
     *
     * @param filter source of information to recompute the view state
     *
     * @return <code>true</code> if the calling filter identifies the same content as the other
     */
    protected boolean copyStateFrom(AbstractTool filter) {
        if (this.target != filter.target || this.view != filter.view) {
            return false;
        }

        enabled = filter.enabled;
        return true;
    }

    private static final String nullMessage;
    static {
        final char[] charArray = "".toCharArray();
        int offset = 0;
        if (charArray.length > 0)
        do {
            int mask;
            switch (offset % 7) {
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 15;
                    break;
                case 4:
                    mask = 67;
                    break;
                case 5:
                    mask = 111;
                    break;
                default:
                    mask = 68;
                    break;
            }
            charArray[offset] = (char) (charArray[offset] ^ (119 ^ mask));
            ++offset;
        } while (offset < charArray.length);
        nullMessage = new String(charArray).intern();
    }
}
