package unnamed;

import javax.swing.WindowConstants;

/**
 * The booking window of a record panel's record, opened from the panel's table; it books for the
 * panel's guest and keeps its records in the panel's store.
 */
class RecordReservationFrame extends ReservationFrame {

    private static final long serialVersionUID = 1L;

    final TableMouseHandler2 owner;

    RecordReservationFrame(TableMouseHandler2 owner, String title, MainWindow window, AppContext3 store) {
        super(title, window, owner.window.guest);
        this.owner = owner;
        // Without a store the frame keeps the one its superclass set.
        if (store != null)
            this.store = store;
        // Closing disposes only this window.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }
}
