/*
 * When the input dialog is shown, registers it with the current application context, then selects
 * all text in its input field so typing replaces it.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class SelectAllOnShownAdapter extends ComponentAdapter {
    final InputDialog target;

    SelectAllOnShownAdapter(InputDialog target) {
        this.target = target;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        AppContext3.current().register(target);
        target.inputField.selectAll();
    }
}
