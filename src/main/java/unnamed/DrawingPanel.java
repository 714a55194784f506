package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * The panel the 2D views draw in: follows the filter of its filter panel and the
 * selection made in the other views, and scrolls horizontally when asked to.
 */
public class DrawingPanel extends JPanel implements ModelEventListener, Scrollable {

    private static final long serialVersionUID = 1L;

    /** The filter values selected when a drawing panel opens: none. */
    public static final String[] DEFAULT_MODE = new String[0];

    /**
     * Every panel created, held weakly so that the list doesn't keep a panel alive; always
     * accessed under the list's own lock.
     */
    private static final List<WeakReference<DrawingPanel>> panels = new ArrayList<>();
    /**
     * The panel last activated; only activate sets it, and nothing clears it.
     */
    private static DrawingPanel active;

    private FilterPanel filterPanel;
    private boolean horizontalScrollEnabled;
    private Selection selection;

    public DrawingPanel() {
        synchronized (panels) {
            panels.add(new WeakReference<>(this));
        }
    }

    /** Hands a selection made in another view (the source) to every drawing panel. */
    public static void handleSelection(Selection selection, Object source, Object from, Object to) {
        // The live panels are copied under the lock and refreshed outside it, so no refresh runs
        // while the lock is held.
        List<DrawingPanel> alive = new ArrayList<>();
        synchronized (panels) {
            panels.removeIf(ref -> ref.get() == null);
            panels.forEach(ref -> alive.add(ref.get()));
        }
        for (DrawingPanel panel : alive) {
            // The source panel already shows the selection. A reference can be cleared between the
            // purge and the copy, hence the null check.
            if (panel != source && panel != null) {
                panel.selection = selection;
                panel.refresh();
            }
        }
    }

    public static DrawingPanel getActive() {
        return active;
    }

    public Selection getSelection() {
        return selection;
    }

    public FilterPanel getFilterPanel() {
        return filterPanel;
    }

    public void setFilterPanel(FilterPanel filterPanel) {
        this.filterPanel = filterPanel;
    }

    public void setHorizontalScrollEnabled(boolean enabled) {
        this.horizontalScrollEnabled = enabled;
        // Revalidating makes an enclosing scroll pane ask whether the panel still tracks the
        // viewport width.
        revalidate();
    }

    /** Makes this the panel the views draw in and gives it the focus. */
    public void activate() {
        active = this;
        requestFocusInWindow();
        refresh();
    }

    /** Lays out and redraws the panel. */
    public void refresh() {
        revalidate();
        repaint();
    }

    @Override
    public void onModelAdded(ModelEvent event) {
        refresh();
    }

    @Override
    public void onModelRemoved(ModelEvent event) {
        refresh();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
        // Scrolls 16 pixels per unit in both directions.
        return 16;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
        // A block is one whole visible width or height, depending on the direction.
        return orientation == SwingConstants.HORIZONTAL ? visible.width : visible.height;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // While horizontal scrolling is off, the panel takes the viewport's width, so no
        // horizontal scroll bar appears.
        return !horizontalScrollEnabled;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // Never stretched to the viewport height, so a tall panel scrolls vertically.
        return false;
    }
}
