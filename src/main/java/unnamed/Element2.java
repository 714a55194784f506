package unnamed;

import org.jogamp.java3d.BranchGroup;

/** A branch of the scene graph made for an attachment, with the value (a picture, a shape, a text) it shows. */
public class Element2 extends BranchGroup {

	private Object value;

	/** The value this element carries (a picture, a shape, a text), or null. */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
