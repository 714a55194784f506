/*
 * Combo box model over a list of paths held by reference, with the selection kept apart from the
 * list.
 */
package unnamed;

import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class PathComboModel extends AbstractListModel<Path> implements ComboBoxModel<Path> {

	private static final long serialVersionUID = 6259835032737490460L;
	/**
	 * The selection may be any object, including null or one not in the list.
	 */
	private Object selectedItem;
	private List<Path> paths;	
	final ImageImportDialog owner;
	/**
	 * Elements of the raw list p are returned as Path by getElementAt.
	 */
	public PathComboModel(final ImageImportDialog jo,final List p){
		super();
		
		this.owner = jo;
		
		this.paths = p;
	}
	@Override
	public Object getSelectedItem() {
		return this.selectedItem;
	}
	@Override
	public void setSelectedItem(Object anItem) {
		this.selectedItem = anItem;
	}
	@Override
	public int getSize() {
		return this.paths.size();
	}
	@Override
	public Path getElementAt(int index) {
		return this.paths.get(index);
	}
}
