package app.image;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a view keeps to draw one point cloud node: the compute buffers of its points and the
 * listeners waiting for them (a listener is kept once, however often it is set).
 */
public class RenderData {

    private final ClBuffers clBuffers;
    /**
     * Copy-on-write: an iteration sees a snapshot that a concurrent add or remove does not change.
     */
    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();

    public RenderData(ClBuffers clBuffers) {
        this.clBuffers = clBuffers;
    }

    /** The buffers of the node's points, null when none could be made. */
    public ClBuffers getClBuffers() {
        return clBuffers;
    }

    /** Adds the listener to those waiting for the buffers. */
    public void setListener(Listener<?> listener) {
        // Null is ignored, and a listener already kept is not added again.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(Listener<?> listener) {
        listeners.remove(listener);
    }
}
