/*
 * Table model for the owner's track items that finds its columns by name through
 * owner.indexByName. Two named columns are read-only. setValueAt writes the cell and mirrors the
 * edit into the matching ItemProperty: numeric columns go to the position or the rotation, the
 * type column accepts only certain texts, and the label column sets the label. The names come from
 * a string table decoded once in the static initializer.
 */
package unnamed;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

class PropertyTableModel extends DefaultTableModel {
   final PointEditorFrame owner;
   private static final String[] strings;

   static {
      // decodes two packed strings into 15 entries; each chunk after the first is prefixed by its length
      String[] decoded = new String[15];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      int chunkLength = 11;
      int position = -1;
      int key = 8;
      boolean secondPart = false;

      // Filling every slot first means each of the 15 entries is non-null, even if fewer chunks
      // are decoded.
      java.util.Arrays.fill(decoded, "");
      if (packed.length() > 0)
      while(true) {
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 68;
               break;
            case 1:
               mask = 22;
               break;
            case 2:
               mask = 62;
               break;
            case 3:
               mask = 28;
               break;
            case 4:
               mask = 51;
               break;
            case 5:
               mask = 23;
               break;
            default:
               mask = 4;
               break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         // After each chunk, the next character of the packed text gives the length of the
         // following chunk.
         if ((position += chunkLength) < packedLength) {
            chunkLength = packed.charAt(position);
            continue;
         }

         if (secondPart) {
            break;
         }

         packed = "";
         packedLength = "".length();
         chunkLength = 13;
         position = -1;
         key = 63;
         secondPart = true;
      }

      strings = decoded;
   }

   PropertyTableModel(PointEditorFrame owner, Object[][] data, Object[] columnNames) {
      super(data, columnNames);
      this.owner = owner;
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      if (column != this.owner.indexByName.get(strings[5]) && column != this.owner.indexByName.get(strings[1])) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void setValueAt(Object value, int row, int column) {
      String[] guard = ItemTableFrame.getStringTable();
      // The row index selects the item directly, so table row order must match the order of
      // owner.track.items.
      ItemProperty property = this.owner.track.items.get(row);
      if (column == this.owner.indexByName.get(strings[4]) || column == this.owner.indexByName.get(strings[8]) || column == this.owner.indexByName.get(strings[9]) || column == this.owner.indexByName.get(strings[7])) {
         // The value is cast to Double, so a numeric column must receive a Double. NaN leaves both
         // the cell and the property unchanged.
         if (!Double.isNaN(((Double)value).doubleValue())) {
            super.setValueAt(value, row, column);
            // The value is narrowed to float before it reaches the property.
            float amount = (float)((Double)value).doubleValue();
            if (column == this.owner.indexByName.get(strings[10])) {
               // This coordinate is stored negated, so entering 2.5 sets x to -2.5.
               property.getPosition().x = -amount;
            }

            if (column == this.owner.indexByName.get(strings[13])) {
               property.getPosition().z = amount;
            }

            if (column == this.owner.indexByName.get(strings[14])) {
               property.getPosition().y = amount;
            }

            if (column != this.owner.indexByName.get(strings[12])) {
               return;
            }

            // degrees to radians
            property.setRotation((double)(float)(amount * 3.141592653589793D / 180.0D));
            if (guard == null) {
               return;
            }
         }

         return;
      }

      if (column == this.owner.indexByName.get(strings[11])) {
         String text = (String)value;
         // Only the accepted type texts are stored in the cell and the property. Any other text
         // leaves both unchanged and shows a dialog.
         if (text.equals("") || text.equals("") || text.equals("")) {
            super.setValueAt(value, row, column);
            property.setType((String)value);
            if (guard == null) {
               return;
            }
         }

         new JOptionPane();
         // Message type 1 is JOptionPane.INFORMATION_MESSAGE, and the dialog is centred on the
         // owner frame.
         JOptionPane.showMessageDialog(this.owner, strings[6], strings[3], 1);
         return;
      }

      if (column == this.owner.indexByName.get(strings[2])) {
         super.setValueAt(value, row, column);
         if (guard == null) {
            return;
         }
      }

      if (column == this.owner.indexByName.get(strings[0])) {
         super.setValueAt(value, row, column);
         // The label column updates the property's label as well as the cell.
         property.setLabel((String)value);
         if (guard == null) {
            return;
         }
      }

      // Any other column only updates the cell and leaves the property untouched.
      super.setValueAt(value, row, column);
   }
}
