package unnamed;

import javax.swing.JPanel;

/** A panel that loads its settings again each time it is shown. */
public abstract class VisibilityHandler extends JPanel {

    private static final long serialVersionUID = 1L;

    protected VisibilityHandler() {
        // Registered here, so no subclass has to register itself.
        addComponentListener(new VisibilityListener2(this));
    }

    /** Fills the panel from the current settings. */
    public abstract void loadSettings();
}
