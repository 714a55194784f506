package unnamed;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The main window of a docking view: asks its view before closing, and marks
 * the user interface dirty when it gains or loses the focus.
 */
public class CommandFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /** The view the window shows. */
    final DockView target;

    public CommandFrame(DockView target, String title) {
        super(title);
        this.target = target;
        // The close button never closes the window by itself. CloseRequestListener decides.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new CloseRequestListener(this));
        addWindowFocusListener(new FocusHandler2(this));
        // The view is given the window only after the listeners are in place.
        target.setFrame(this);
    }

    public DockView getTarget() {
        return target;
    }
}
