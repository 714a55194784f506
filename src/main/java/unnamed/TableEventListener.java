/*
 * One-callback listener; extending EventListener lets Swing's EventListenerList hold it.
 */
package unnamed;

import java.util.EventListener;

public interface TableEventListener extends EventListener {
	public void onEvent(TableEvent event);
}
