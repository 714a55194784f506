package unnamed;

/**
 * A mutable boolean, for lambdas and anonymous classes that must report a result to the enclosing method.
 */
public class BooleanHolder {
	/**
	 * Neither synchronized nor volatile, so a set on one thread may not be seen on another.
	 */
	private boolean value;

	public BooleanHolder(boolean value) {
		this.value = value;
	}

	public boolean get() {
		return value;
	}

	public void set(boolean value) {
		this.value = value;
	}
}
