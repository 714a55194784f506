package unnamed;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * A node of the object trees and tree tables: it carries one item, wrapped as a
 * {@link ValueTransferable} so that it can be dragged to other views.
 */
public class ObjectNode extends DefaultMutableTreeTableNode {

	public ObjectNode(Object item) {
		// An item that is already wrapped is kept as it is, so a node built from another node's
		// item does not wrap it a second time.
		super(item instanceof ValueTransferable ? item : new ValueTransferable(item));
	}

	/** The carried item. */
	public ValueTransferable getItem() {
		return (ValueTransferable) getUserObject();
	}

	public ValueTransferable getEntry() {
		return getItem();
	}

	public ValueTransferable getData() {
		return getItem();
	}

	public ValueTransferable getValue() {
		return getItem();
	}

	public ValueTransferable getPayload() {
		return getItem();
	}

	public ValueTransferable getTransferable() {
		return getItem();
	}

	@Override
	public String toString() {
		// With no item, or an item holding null, the node shows as empty text rather than "null".
		Object v = getItem() == null ? null : getItem().getValue();
		return v == null ? "" : v.toString();
	}
}
