/*
 * Handles an action by inserting a new ItemListPanel, given the current AppContext3's session or
 * null when no context exists, at the top of the launcher panel's item container.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddItemAction implements ActionListener {
   final LauncherPanel panel;

   AddItemAction(LauncherPanel panel) {
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      AppContext3 context = AppContext3.current();
      ItemListPanel item = new ItemListPanel(context == null ? null : context.getSession());
      GridBagConstraints constraints = new GridBagConstraints();
      // Zero is GridBagConstraints.REMAINDER and fill 2 is HORIZONTAL, so each item gets its own
      // full-width row.
      constraints.gridwidth = 0;
      constraints.weightx = 1.0D;
      constraints.fill = 2;
      this.panel.itemContainer.add(item, constraints, 0);
      // Without validate the added child is not laid out and stays invisible.
      this.panel.validate();
      this.panel.repaint();
   }
}
