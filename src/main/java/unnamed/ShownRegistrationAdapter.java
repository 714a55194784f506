/*
 * When the component is shown, registers the data source with the current application context,
 * with no check that a context is current.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownRegistrationAdapter extends ComponentAdapter {
    final DataSource target;

    ShownRegistrationAdapter(DataSource target) {
        this.target = target;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        AppContext3.current().register(target);
    }
}
