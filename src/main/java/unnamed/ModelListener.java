package unnamed;

import java.util.EventListener;

/**
 * Interface for custom handler implementations
 */
public interface ModelListener extends EventListener {
        //<editor-fold defaultstate="collapsed" desc="INTERFACE: ModelListener">
        /**
         * Triggered when a node is added
         */
        void onAdded(PropertyBase event);

        /**
         * Triggered when a node is replaced
         */
        void onReplaced(ReplaceEvent event);

        /**
         * Triggered when a node is removed
         */
        void onRemoved(PropertyBase event);

        /**
         * Triggered when a node has been selected.
         */
        void onSelected(PropertyBase event);

        /**
         * Triggered when a node has been moved.
         */
        void onMoved(PropertyBase event);

        /**
         * Triggered when a node has been renamed.
         */
        void onRenamed(PropertyBase event);

        /**
         * Triggered when a document has been closed.
         */
        void onClosed(PropertyBase event);

        /**
         * Triggered when the model is updated
         */
        void onUpdate(PropertyBase event);
        //</editor-fold>
}
