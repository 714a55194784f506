package unnamed;

import java.awt.Component;
import java.awt.Point;

/**
 * A request for a context menu: the component clicked, the object under the
 * mouse and the point (in the component's coordinates) where the menu goes.
 */
public class InputEvent2 {

    private static int threshold;

    /** The component the event happened on (may be null). */
    public final Component component;
    /** The object the menu is for. */
    public Object target;
    /** Where the event happened, in the component's coordinates (handlers may move it to the pointer). */
    public Point location;
    /** Set once a handler has dealt with the event. */
    public boolean handled;

    public InputEvent2(Component component, Object target, int x, int y) {
        // Both constructors end up holding a fresh Point owned by this event.
        this(component, target, new Point(x, y));
    }

    public InputEvent2(Component component, Object target, Point location) {
        this.component = component;
        this.target = target;
        // The point is copied, so later changes to the caller's point do not move the event. A
        // null location becomes (0, 0).
        this.location = location == null ? new Point() : new Point(location);
    }

    /** The component as a Swing component, or null when there is none. */
    public Component getComponent() {
        return component;
    }

    public static int getThreshold() {
        return threshold;
    }

    public static void setThreshold(int value) {
        threshold = value;
    }
}
