package unnamed;

import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

/**
 * A dialog that the Escape key cancels: while shown it takes the keys before the focused
 * component (it registers with the application).
 */
public class CancelableDialog extends JDialog implements KeyHandler {

    private static final long serialVersionUID = 1L;

    private boolean cancelled;

    public CancelableDialog(Window owner, String title) {
        // Modal, so showing the dialog blocks its owner until it closes.
        super(owner, title, DEFAULT_MODALITY_TYPE);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The adapter registers the dialog for keys when it is shown. setVisible(false)
        // unregisters it.
        addComponentListener(new ShownRegistrationAdapterAlt(this));
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Closes the dialog as cancelled. */
    public void cancel() {
        cancelled = true;
        setVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Cleared on every showing, so a reused dialog does not report an earlier cancel.
            cancelled = false;
        } else if (AppContext3.current() != null) {
            AppContext3.current().unregister(this);
        }
        super.setVisible(visible);
    }

    @Override
    public boolean handleKey(KeyEvent e) {
        // A hidden dialog passes every key on.
        if (!isVisible()) {
            return false;
        }
        if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            cancel();
            return true;
        }
        return false;
    }
}
