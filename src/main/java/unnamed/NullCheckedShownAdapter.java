/*
 * When shown, registers the radio choice dialog with the current application context. If no
 * context is current, it does nothing.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class NullCheckedShownAdapter extends ComponentAdapter {
    final RadioChoiceDialog target;

    NullCheckedShownAdapter(RadioChoiceDialog target) {
        this.target = target;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        if (AppContext3.current() != null) {
            AppContext3.current().register(target);
        }
    }
}
