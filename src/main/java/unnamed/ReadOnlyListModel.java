/*
 * Table model tied to a LinkDialog that refuses edits to every cell, so a JTable never opens an
 * editor.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyListModel extends DefaultTableModel {
   final LinkDialog owner;

   ReadOnlyListModel(LinkDialog owner, Object[][] data, Object[] columnNames) {
      super(data, columnNames);
      this.owner = owner;
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return false;
   }
}
