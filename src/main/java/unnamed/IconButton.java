package unnamed;

import java.awt.Color;
import java.awt.Paint;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A button of a button group on a view: an icon shown while it is up and one while it is pressed,
 * on a background colour, with a tooltip label. Its action runs on the release event; the paints
 * can be replaced by rules that pick an icon from the state of the view (see {@link Icons}).
 */
public class IconButton implements IButtonContainer {
    private final int size;
    private final Color background;
    private final EventType2 pressEvent, releaseEvent;
    private LocalizedText label;
    private Supplier<Paint> onPaint, offPaint;
    private Consumer<ItemSelection> action;
    private boolean pressed;
    private int order;

    public IconButton(Icon icon, Icon pressedIcon, Color background, LocalizedText label,
                      EventType2 pressEvent, EventType2 releaseEvent) {
        // The size is the larger side of the up icon, or 0 without one. Width and height both
        // return it, so the button is square.
        this.size = icon != null ? Math.max(icon.getWidth(), icon.getHeight()) : 0;
        this.background = background;
        this.label = label;
        this.pressEvent = pressEvent;
        this.releaseEvent = releaseEvent;
        // The icons are wrapped as suppliers so rules set later can replace them. Either icon may
        // be null.
        this.offPaint = () -> icon;
        this.onPaint = () -> pressedIcon;
    }

    /** A button of the given size whose icons are set later by rules. */
    public IconButton(int size, LocalizedText label) {
        this.size = size;
        // A button driven by rules gets a dark grey background and the plain mouse press and
        // release events.
        this.background = Color.DARK_GRAY;
        this.label = label;
        this.pressEvent = EventType2.EVT_TYPE_MOUSE_PRESSED;
        this.releaseEvent = EventType2.EVT_TYPE_MOUSE_RELEASED;
        this.offPaint = () -> null;
        this.onPaint = () -> null;
    }

    public void setAction(Consumer<ItemSelection> action) {
        this.action = action;
    }

    public LocalizedText getLabel() {
        return label;
    }

    public void setLabel(LocalizedText label) {
        this.label = label;
    }

    public Color getBackground() {
        return background;
    }

    void setOnPaint(Supplier<Paint> rule) {
        onPaint = rule;
    }

    void setOffPaint(Supplier<Paint> rule) {
        offPaint = rule;
    }

    /** The paint of the button in its present state. */
    public Paint getPaint() {
        // May give null when no icon or rule supplies a paint.
        return pressed ? onPaint.get() : offPaint.get();
    }

    public boolean isPressed() {
        return pressed;
    }

    /** Takes an event of the view: the press event holds the button down, the release event runs the action. */
    public boolean handle(EventType2 kind, ItemSelection selection) {
        // A press is claimed even when the button is already down.
        if (kind == pressEvent) {
            pressed = true;
            return true;
        }
        // A release without a press before it is not taken, so the action runs at most once per
        // press.
        if (kind == releaseEvent && pressed) {
            pressed = false;
            // Without an action the release still counts as handled.
            if (action != null)
                action.accept(selection);
            return true;
        }
        return false;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int getWidth() {
        return size;
    }

    @Override
    public int getHeight() {
        return size;
    }
}
