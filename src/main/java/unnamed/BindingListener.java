/*
 * Receives a Binding4 when a binding is added or removed.
 */
package unnamed;

import java.util.EventListener;

public interface BindingListener extends EventListener {
    public void onBindingAdded(Binding4 event);
    public void onBindingRemoved(Binding4 event);
}
