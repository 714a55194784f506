/*
 * Mutable box holding one untyped value and an independent boolean flag. The value starts as null
 * unless one is passed, and the flag starts false.
 */
package unnamed;

public class ValueHolder {
	private boolean flag = false;
	private Object value;

	public ValueHolder() {
		value = null;
	}
	public ValueHolder(final Object aObject) {
		value = aObject;
	}

	public boolean getFlag() {
		return flag;
	}
	public void setFlag(final boolean aResponse) {
		flag = aResponse;
	}

	public Object getValue() {
		return value;
	}
	public void setValue(final Object aObject) {
		value = aObject;
	}
}
