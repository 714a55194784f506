package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/** The media window takes keys only while it has the focus. */
class MainWindowFocusListener implements WindowFocusListener {
    private final MainWindow2 owner;

    MainWindowFocusListener(MainWindow2 owner) {
        this.owner = owner;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        // Set true on gaining the focus and false on losing it.
        owner.ready = true;
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        owner.ready = false;
    }
}
