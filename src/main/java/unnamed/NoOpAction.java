/*
 * Lets an Action be written as a lambda over actionPerformed alone: the other methods default to
 * storing nothing, returning no values, ignoring listeners and reporting the action as enabled.
 */
package unnamed;

import java.beans.PropertyChangeListener;

import javax.swing.Action;

@FunctionalInterface
interface NoOpAction extends Action {

    @Override
    default Object getValue(String key) {
        return null;
    }

    @Override
    default void putValue(String key, Object value) {
        // do nothing
    }

    @Override
    default void setEnabled(boolean b) {
        // do nothing
    }

    @Override
    default boolean isEnabled() {
        return true;
    }

    @Override
    default void addPropertyChangeListener(PropertyChangeListener listener) {
        // do nothing
    }

    @Override
    default void removePropertyChangeListener(PropertyChangeListener listener) {
        // do nothing
    }

}
