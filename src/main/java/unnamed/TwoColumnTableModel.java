/*
 * Read-only table model tied to a CampaignTable that reports String as the class of each of its
 * two columns.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class TwoColumnTableModel extends DefaultTableModel {
   final CampaignTable owner;
   private static final long serialVersionUID = 1L;

   @Override
	public Class<?> getColumnClass(int column) {
      return this.columnClasses[column];
   }

   @Override
	public boolean isCellEditable(int row, int column) {
      return false;
   }

   TwoColumnTableModel(CampaignTable owner, Object[][] data, Object[] columnNames) {
      super(data, columnNames);
      this.owner = owner;
   }

   /**
    * Indexed directly by column, so a model built with more than two columns throws when a third
    * column's class is requested.
    */
   Class<?>[] columnClasses = new Class[]{String.class, String.class};
}
