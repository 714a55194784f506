/*
 * Implements onEvent as a no-op, so a subclass overrides only what it needs.
 */
package unnamed;

public abstract class TableEventAdapter implements TableEventListener {

	@Override
	public void onEvent(TableEvent event) {
	}
}
