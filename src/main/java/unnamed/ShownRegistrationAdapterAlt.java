/*
 * When the component is shown, registers the cancelable dialog with the current application
 * context, with no check that a context is current.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownRegistrationAdapterAlt extends ComponentAdapter {
    final CancelableDialog target;

    ShownRegistrationAdapterAlt(CancelableDialog target) {
        this.target = target;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        AppContext3.current().register(target);
    }
}
