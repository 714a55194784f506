/*
 * List model that reads the size and elements live from the owner's getItems() and holds no copy
 * of the items.
 */
package unnamed;

import javax.swing.AbstractListModel;

class ListModelAdapter extends AbstractListModel {

	final GenericWidget owner;

	ListModelAdapter(final GenericWidget q){
		super();

		this.owner = q;
	}

	@Override
	public int getSize() {
		return this.owner.getItems().size();
	}

	@Override
	public Object getElementAt(final int index) {
		return this.owner.getItems().get(index);
	}		
}
