package unnamed;

public class Element2 {

	private Object value;

	/** The value this element carries (a picture, a shape, a text), or null. */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
