package unnamed;

import java.util.EventListener;

/** Listener of view interaction events */
public interface ViewListener extends EventListener {

    /**
     * Signals the start of an interaction
     *
     * @param prototype properties of the interaction
     */
    void onStarted(PropertyHolder prototype);

    /**
     * Signals the end of an interaction
     *
     * @param prototype properties of the interaction
     */
    void onStopped(PropertyHolder prototype);

    /**
     * Signals a change of an ongoing interaction
     *
     * @param prototype properties of the interaction
     */
    void onChanged(PropertyHolder prototype);
}
