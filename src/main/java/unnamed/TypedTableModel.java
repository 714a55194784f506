/*
 * Table model over a two-dimensional array and column titles that reports each column's class from
 * its first row's value.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class TypedTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	final ModelOwner owner;

	TypedTableModel(ModelOwner owner, Object[][] elements, Object[] titles) {
		super(elements, titles);
		this.owner = owner;
	}

	@Override
	public Class<? extends Object> getColumnClass(int column) {
		// The first row decides the class, so an empty table or a null first cell fails here.
		Class<? extends Object> clazz = getValueAt(0, column).getClass();
		return clazz;
	}
}
