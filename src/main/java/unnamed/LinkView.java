package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

/**
 * A label that works as a link: underlined while the mouse is over it, with a hand cursor
 * (see {@link HoverCursorListener2}). It may stand for a selection (the item it links to); it
 * can switch to the high-resolution (UHD) view only while it has one.
 */
public class LinkView extends JLabel {

    private static final long serialVersionUID = 1L;

    private final Map<String, Component> cursorSources = new HashMap<>();
    private boolean hovered;
    private Object selection;

    public LinkView(String text) {
        super(text);
    }

    /** Follows the hand cursor while the mouse is over the link and hands the clicks on. */
    public void install(LinkView target, AppContext3 context) {
        addMouseListener(new HoverCursorListener2(this, target, context));
    }

    /** Underlines the text while the mouse is over the link. */
    public void setHovered(boolean hovered) {
        this.hovered = hovered;
        Map<TextAttribute, Object> attributes = new HashMap<>();
        // An absent key would keep the underline the font already has, since deriveFont only
        // replaces the attributes given. -1 replaces it with none; UNDERLINE_ON is 0.
        attributes.put(TextAttribute.UNDERLINE, hovered ? TextAttribute.UNDERLINE_ON : Integer.valueOf(-1));
        setFont(getFont().deriveFont(attributes));
        repaint();
    }

    public boolean isHovered() {
        return hovered;
    }

    /** The component whose cursor turns into a hand over the link. */
    public Component getCursorTarget() {
        // Always the label itself.
        return this;
    }

    /** Names a component whose cursor the link takes back when the mouse leaves it. */
    public void setCursorSource(String name, Component source) {
        cursorSources.put(name, source);
    }

    /**
     * The components whose cursor the link takes back when the mouse leaves it, by name; for
     * a name without one, the link's parent (or the link itself).
     */
    public static Map<String, Component> getStrategy(LinkView view) {
        // Fixed when called: a parent set later is not seen.
        Component fallback = view.getParent() != null ? view.getParent() : view;
        // A copy of the named sources, so later setCursorSource calls don't reach it. Only get
        // falls back; getOrDefault and containsKey still see only the named entries.
        return new HashMap<String, Component>(view.cursorSources) {
            private static final long serialVersionUID = 1L;

            @Override
            public Component get(Object key) {
                Component c = super.get(key);
                return c != null ? c : fallback;
            }
        };
    }

    /** Whether the link stands for a selection that the UHD view can show. */
    public boolean canSwitchUhd() {
        return selection != null;
    }

    /** Makes the link stand for the item (null for none). */
    public void select(Object item) {
        selection = item;
        // The hand cursor shows exactly while a selection is held, as canSwitchUhd does.
        setCursor(item == null ? Cursor.getDefaultCursor() : Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public Object getSelection() {
        return selection;
    }
}
