package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UnregisterOnCloseListener extends WindowAdapter {
    final DataSource owner;

    UnregisterOnCloseListener(DataSource owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        AppContext3.current().unregister(this.owner);
        this.owner.counter.setValue(new Integer(-1));
    }
}
