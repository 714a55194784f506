/*
 * Base ChangeListener2 that ignores every change event unless a subclass overrides onChange.
 */
package unnamed;

public abstract class AbstractChangeListener implements ChangeListener2 {

	@Override
	public void onChange(EventData event) {
		// No-op by default
	}
}
