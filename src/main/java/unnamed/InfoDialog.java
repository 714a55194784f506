package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Small undecorated window showing information next to a component (its anchor). It closes when the
 * pointer leaves it, unless the pointer went back onto the anchor.
 */
public class InfoDialog extends JWindow {
    private static final long serialVersionUID = 1L;

    /** The component the window belongs to. */
    final Component anchor;

    public InfoDialog(final Window owner, final Component anchor, final String html) {
        // Owned by the window, so it stays with its owner.
        super(owner);
        this.anchor = anchor;
        JLabel label = new JLabel(html);
        label.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
        getContentPane().add(label, BorderLayout.CENTER);
        // Closes the window when the pointer leaves it, unless isKeptOpen says the pointer is on
        // the anchor.
        addMouseListener(new ExitDisposeMouseListener(this));
        // Sizes the window to the label before it is placed and shown.
        pack();
    }

    /** Shows the window just below its anchor. */
    public void showBelowAnchor() {
        // The anchor's bottom-left corner in its own coordinates, then turned into screen
        // coordinates.
        Point at = new Point(0, anchor.getHeight());
        SwingUtilities.convertPointToScreen(at, anchor);
        setLocation(at);
        setVisible(true);
    }

    /** Whether the window stays open: the pointer is over its anchor. */
    static boolean isKeptOpen(final Component anchor) {
        // getMousePosition gives null when the pointer is not over the component; isShowing comes
        // first for an anchor that is off screen.
        return anchor != null && anchor.isShowing() && anchor.getMousePosition() != null;
    }
}
