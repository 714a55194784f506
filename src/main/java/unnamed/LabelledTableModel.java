/*
 * Read-only table model in which every column reports String as its class. Every column also
 * reports the same header name, a constant built in the static initializer, whatever column names
 * the constructor was given.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class LabelledTableModel extends DefaultTableModel {
   final TableBinding owner;
   private static final String columnName;
   private static final long serialVersionUID = 1L;

   static {
      // decodes the column name, at least one character is always processed
      char[] chars = "".toCharArray();
      int index = 0;
      if (chars.length > 0)
      do {
         int mask;
         switch(index % 7) {
         case 0:
            mask = 76;
            break;
         case 1:
            mask = 18;
            break;
         case 2:
            mask = 55;
            break;
         case 3:
            mask = 95;
            break;
         case 4:
            mask = 97;
            break;
         case 5:
            mask = 69;
            break;
         default:
            mask = 8;
            break;
         }

         chars[index] = (char)(chars[index] ^ (97 ^ mask));
         index++;
      } while(index < chars.length);

      columnName = new String(chars).intern();
   }

   @Override
	public Class<?> getColumnClass(int column) {
      return String.class;
   }

   @Override
	public boolean isCellEditable(int row, int column) {
      return false;
   }

   @Override
	public String getColumnName(int column) {
      // No bounds check is made, so any index, even one past the last column, returns the same
      // name.
      return columnName;
   }

   LabelledTableModel(TableBinding owner, Object[][] data, Object[] columnNames) {
      super(data, columnNames);
      this.owner = owner;
   }
}
