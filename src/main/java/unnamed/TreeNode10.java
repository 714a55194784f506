/*
 * Tree node holding a value, enabled and removable flags, an optional color and a list of child
 * nodes.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class TreeNode10 {
	private Object value;
	/**
	 * The initializer on enabled is always overwritten by the constructor.
	 */
	private boolean removable, enabled = false;
	private ArrayList<TreeNode10> children = new ArrayList<>();
	private Color color;

	public TreeNode10(Object value, boolean enabled, boolean removable) {
		this.value = value;
		this.removable = removable;
		this.enabled = enabled;
	}
 
	/**
	 * Returns the live list, so callers add or remove children through it.
	 */
	public List<TreeNode10> getChildren() {
		return children;
	}

	public Object getValue() {
		return value;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {

		return enabled;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public boolean isRemovable() {
		return removable;
	}

	/**
	 * Linear scan returning the first child whose value equals the argument; null argument or no
	 * match gives null.
	 */
	public TreeNode10 findChild(Object value2) {
		if (value2 == null)
			return null;
		for (TreeNode10 child : children) {
			if (child.getValue().equals(value2)) {
				return child;
			}
		}
		return null;

	}
}
