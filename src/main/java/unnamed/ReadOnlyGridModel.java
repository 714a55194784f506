/*
 * Table model tied to a ReservationFrame that refuses edits to every cell, so a JTable never opens
 * a cell editor.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyGridModel extends DefaultTableModel {
   final ReservationFrame owner;

   ReadOnlyGridModel(ReservationFrame owner, Object[][] data, Object[] columnNames) {
      super(data, columnNames);
      this.owner = owner;
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return false;
   }
}
