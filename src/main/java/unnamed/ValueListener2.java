/*
 * Listener contract with a single callback, onChanged, which receives a Binding5.
 */
package unnamed;

import java.util.EventListener;

public interface ValueListener2 extends EventListener {

	void onChanged(Binding5 binding);
}
