package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseListener2 extends WindowAdapter {
    final MainApp owner;

    ExitOnCloseListener2(MainApp owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        System.exit(0);
    }
}
