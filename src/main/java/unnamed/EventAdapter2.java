/*
 * No-op default implementations of every ModelListener callback, so an implementer overrides only
 * the events it needs, as ForwardingListener does with onUpdate alone.
 */
package unnamed;

/**
 * Basic implementation of {@link ModelListener}
 */
public interface EventAdapter2 extends ModelListener {
        //<editor-fold defaultstate="collapsed" desc="INTERFACE: ModelListener">
        @Override
        default void onAdded(PropertyBase event) {}

        /**
         * Unlike the other callbacks, this one receives a ReplaceEvent, which holds the old and
         * new item handles.
         */
        @Override
        default void onReplaced(ReplaceEvent event) {}

        @Override
        default void onRemoved(PropertyBase event) {}

        @Override
        default void onSelected(PropertyBase event) {}

        @Override
        default void onMoved(PropertyBase event) {}

        @Override
        default void onRenamed(PropertyBase event) {}

        @Override
        default void onClosed(PropertyBase event) {}

        @Override
        default void onUpdate(PropertyBase event) {}
        //</editor-fold>
}
