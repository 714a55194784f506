/*
 * After the MainWindow's window has closed, ends the whole JVM with status 0.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseListener2 extends WindowAdapter {
    final MainWindow owner;

    ExitOnCloseListener2(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        System.exit(0);
    }
}
