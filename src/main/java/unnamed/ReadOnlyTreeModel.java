/*
 * Table model tied to an EditDialog that refuses edits to every cell, so a JTable never opens an
 * editor.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyTreeModel extends DefaultTableModel {
   final EditDialog owner;

   ReadOnlyTreeModel(EditDialog owner, Object[][] data, Object[] columnNames) {
      super(data, columnNames);
      this.owner = owner;
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return false;
   }
}
