package unnamed;

import java.awt.Dimension;
import java.awt.Paint;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A strip of buttons drawn over a view: its pieces stacked one under the other, on a rounded
 * backdrop with a shadow. A group can be nested in another one; a nested group is folded until it
 * is inverted (its toggle button unfolds it).
 */
public abstract class IconButtonGroup implements IButtonContainer {
    protected final AudioDevice view;
    protected final List<IButtonContainer> items = new ArrayList<>();
    protected Paint fillPaint, hoverPaint, shadowPaint;
    /** Distance of the shadow from the backdrop, in pixels. */
    protected int offset = 2;
    /**
     * Groups start unfolded and show their pieces until invert(false) is called.
     */
    private boolean inverted = true;
    private int order;

    protected IconButtonGroup(AudioDevice view) {
        this.view = view;
    }

    public AudioDevice getView() {
        return view;
    }

    /** Whether a press on the group stays in force after the mouse leaves it. */
    protected abstract boolean isSticky();

    /** The mask of the {@link EventType2} kinds the group takes. */
    protected abstract int eventMask();

    /** Where the group stands in a view of the size given. */
    public abstract RoundRectangle2D layout(Dimension dim);

    public void add(IButtonContainer item) {
        // The order is the index at the time of adding: the first piece gets 0. Adding an item
        // again gives it the later index.
        item.setOrder(items.size());
        items.add(item);
    }

    public void invert(boolean inverted) {
        this.inverted = inverted;
    }

    public boolean isInverted() {
        return inverted;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    /** The widest piece; nothing while folded. */
    @Override
    public int getWidth() {
        // A folded group takes no room in its parent's strip.
        return inverted ? CollectionUtils.maxOr(items, IButtonContainer::getWidth, 0) : 0;
    }

    /** The pieces' heights added up; nothing while folded. */
    @Override
    public int getHeight() {
        // Pieces are stacked one under the other, so their heights add up while the width is that
        // of the widest.
        return inverted ? items.stream().mapToInt(IButtonContainer::getHeight).sum() : 0;
    }
}
