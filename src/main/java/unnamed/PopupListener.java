package unnamed;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** Before the menu opens, ticks the menu item of a {@link PovDockable} if the panel is docked. */
class PopupListener implements PopupMenuListener {
   final PovDockable dockable;
   final JCheckBoxMenuItem item;

   PopupListener(PovDockable dockable, JCheckBoxMenuItem item) {
      this.dockable = dockable;
      this.item = item;
   }

   @Override
   public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      // The tick is set again each time the menu opens, so it follows docking done anywhere else.
      item.setSelected(dockable.getDockParent() != null);
   }

   /**
    * Nothing needs undoing when the menu closes.
    */
   @Override
   public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
   }

   @Override
   public void popupMenuCanceled(PopupMenuEvent e) {
   }
}
