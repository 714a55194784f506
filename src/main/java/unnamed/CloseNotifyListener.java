/*
 * A close request on the LanguageDialog's window is passed to the dialog's confirmClose method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseNotifyListener extends WindowAdapter {
    final LanguageDialog owner;

    CloseNotifyListener(LanguageDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.confirmClose();
    }
}
