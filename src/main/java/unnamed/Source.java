package unnamed;

import java.awt.image.BufferedImage;
import java.util.function.DoubleConsumer;

/**
 * A view of the scene that can be captured as an image (for a screenshot or as a point of
 * interest), under a name that the user may change; the view can be closed when done.
 */
public interface Source {

    /**
     * Opens the session the capture runs in.
     *
     * @param connect      connect the session to the view
     * @param lockView     keep the view from moving while the session is open
     * @param hideOverlays leave the overlays out of the captured images
     */
    Item2 openSession(boolean connect, boolean lockView, boolean hideOverlays);

    /** Renders the view into an image of the given size. */
    BufferedImage captureImage(int width, int height);

    /** Renders the full-quality view into the image, telling the progress (0 to 1) as it goes. */
    void processImage(BufferedImage image, DoubleConsumer progress);

    /**
     * With unique naming, this may differ from the name last passed to setName.
     */
    String getName();

    /**
     * Renames the source.
     *
     * @param unique make the name unique among the open sources
     */
    void setName(String name, boolean unique);

    /**
     * Closes the source.
     *
     * @param force   close even when the source has unsaved changes
     * @param release free the resources the source holds
     */
    void close(boolean force, boolean release);
}
