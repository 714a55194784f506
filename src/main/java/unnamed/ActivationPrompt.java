package unnamed;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Asks the user to activate the product: opens the licence dialog, or, where there is no
 * context to activate in, tells the user that no licence is active.
 */
public final class ActivationPrompt {

    private ActivationPrompt() {
    }

    /** Opens the licence dialog over the given component (may be null) for the context. */
    public static void show(Component parent, AppContext context) {
        // Checked first, because a headless run can't open any window and only the log can tell.
        if (GraphicsEnvironment.isHeadless()) {
            Log.LOGGER.warn("No active licence; activation needs the licence dialog, which a headless run can't show");
            return;
        }
        // Only an AppContext2 can be activated; any other context, null included, gets the plain
        // notice.
        if (!(context instanceof AppContext2)) {
            show(parent);
            return;
        }
        // The owner is the component itself when it is a window, else its window; null gives an
        // unowned dialog.
        Window owner = parent instanceof Window ? (Window) parent
                : parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        LicenseDialog dialog = new LicenseDialog(owner, (AppContext2) context);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    /** Tells the user that no licence is active. */
    public static void show(Component parent) {
        Log.LOGGER.warn("No active licence");
        // The warning is always logged, but the message box only shows where there is a display.
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(parent, "No licence is active: the product needs to be activated.",
                    "Licence", JOptionPane.WARNING_MESSAGE);
        }
    }
}
