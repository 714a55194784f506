package unnamed;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** The panel that draws the layers of a level; its context menu offers the level's entries. */
public class LevelLayerData extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Repaints the panel on the event thread, from any thread. */
    public void scheduleRepaint() {
        // Queued even when called on the event thread, so the repaint runs after the current
        // event.
        SwingUtilities.invokeLater(new RepaintTask2(this));
    }
}
