/*
 * On a close request, removes the RadioChoiceDialog from the current AppContext3 and sets its
 * optionPane value to -1 in place of a chosen option.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UnregisterOnCloseListener extends WindowAdapter {
    final RadioChoiceDialog owner;

    UnregisterOnCloseListener(RadioChoiceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        AppContext3.current().unregister(this.owner);
        this.owner.optionPane.setValue(new Integer(-1));
    }
}
