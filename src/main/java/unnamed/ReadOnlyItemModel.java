/*
 * Table model tied to a PlacementFrame that refuses edits to every cell, so a JTable never opens a
 * cell editor.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyItemModel extends DefaultTableModel {
   final PlacementFrame owner;

   ReadOnlyItemModel(PlacementFrame owner, Object[][] data, Object[] columnNames) {
      super(data, columnNames);
      this.owner = owner;
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return false;
   }
}
