package unnamed;

import javax.swing.WindowConstants;

/** The window with a record panel's extended settings; it is kept while the panel lives and only hidden when closed. */
class ExtendedDialog extends ReservationFrame {

    private static final long serialVersionUID = 1L;

    final RecordPanel owner;

    ExtendedDialog(RecordPanel owner, String title, MainWindow window, SceneNode2 node) {
        super(title, window, node);
        this.owner = owner;
        // Closing only hides the window, so the same dialog can be shown again with its settings
        // intact.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }
}
