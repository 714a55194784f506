/*
 * Closing the owning SpinnerDialog's window sets its spinnerModel value to -1 in place of the
 * number chosen.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CancelOnCloseListener2 extends WindowAdapter {
    final SpinnerDialog owner;

    CancelOnCloseListener2(SpinnerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.spinnerModel.setValue(new Integer(-1));
    }
}
