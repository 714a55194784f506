/*
 * Table model tied to an ItemTableFrame that refuses edits to every cell, so a JTable never opens
 * a cell editor.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyGroupModel extends DefaultTableModel {
   final ItemTableFrame owner;

   ReadOnlyGroupModel(ItemTableFrame owner, Object[][] data, Object[] columnNames) {
      super(data, columnNames);
      this.owner = owner;
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return false;
   }
}
