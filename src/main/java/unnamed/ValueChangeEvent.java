package unnamed;

import javax.swing.event.ChangeEvent;

/** A change of the value of a field: the value before and the value after. */
public class ValueChangeEvent extends ChangeEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after deserialization both values are null.
	 */
	private final transient Object oldValue;
	private final transient Object newValue;

	public ValueChangeEvent(Object source, Object oldValue, Object newValue) {
		super(source);
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
