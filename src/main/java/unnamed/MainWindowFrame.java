package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JFrame;

/** The frame of the media window; the window takes the keys first. */
class MainWindowFrame extends JFrame {
    private static final long serialVersionUID = 1L;
    private final MainWindow2 owner;

    MainWindowFrame(MainWindow2 owner) {
        this.owner = owner;
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        // Only key presses go to the window first; one it handles is consumed and skips the
        // frame's own processing. Releases and typed keys always pass on.
        if (e.getID() == KeyEvent.KEY_PRESSED && owner.handleKey(e)) {
            e.consume();
            return;
        }
        super.processKeyEvent(e);
    }
}
