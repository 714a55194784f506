/*
 * Carries a source fixed at construction plus old and new values, which stay null until their
 * setters are called.
 */
package unnamed;

public class TableEvent {
	private Object source = null;
	private Object oldValue = null;
	private Object newValue = null;

	public TableEvent(Object src) {
		this.source = src;
	}

	public Object getSource() {
		return source;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	public void setOldValue(Object value) {
		oldValue = value;
	}

	public void setNewValue(Object value) {
		newValue = value;
	}
}
