package unnamed;

/** An entry of an index that can be checked in a tree: its name, its value and whether it is checked. */
public class CheckNode {

	public final String name;
	/**
	 * Unlike name, value can be changed after construction; the checked flag starts false.
	 */
	public int value;
	private boolean checked;

	public CheckNode(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
