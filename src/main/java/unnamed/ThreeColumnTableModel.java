/*
 * Read-only table model tied to a VertexListPanel that reports String as the class of each of its
 * three columns.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ThreeColumnTableModel extends DefaultTableModel {
   final VertexListPanel owner;
   private static final long serialVersionUID = 1L;

   @Override
	public Class<?> getColumnClass(int column) {
      return this.columnClasses[column];
   }

   @Override
	public boolean isCellEditable(int row, int column) {
      return false;
   }

   ThreeColumnTableModel(VertexListPanel owner, Object[][] data, Object[] columnNames) {
      super(data, columnNames);
      this.owner = owner;
   }

   /**
    * Indexed directly by column, so a model built with more than three columns throws when a
    * fourth column's class is requested.
    */
   Class<?>[] columnClasses = new Class[]{String.class, String.class, String.class};
}
