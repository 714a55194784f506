/*
 * Table model whose first column reports Byte as its class and the other four report Object, so a
 * JTable can choose a renderer and editor for each column.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ColumnTypeTableModel extends DefaultTableModel {
   final SettingsPanel5 owner;

   ColumnTypeTableModel(SettingsPanel5 owner, Object[][] data, Object[] columnNames) {
      super(data, columnNames);
      this.owner = owner;
   }

   /**
    * Indexed directly by column, so a column index of five or more throws
    * ArrayIndexOutOfBoundsException.
    */
   Class[] columnClasses = new Class[]{Byte.class, Object.class, Object.class, Object.class, Object.class};

   @Override
   public Class<?> getColumnClass(int column) {
      return this.columnClasses[column];
   }
}
