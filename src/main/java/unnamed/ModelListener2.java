package unnamed;

import java.util.EventListener;

public interface ModelListener2 extends EventListener {
   /**
    * Takes a model event. By default it is passed on by its kind: a reset clears, an item or group
    * added or removed is added or removed, a selection change with a group selects (without one,
    * deselects), anything else changed.
    */
   default void onEvent(ModelEvent2 event) {
      switch (event.getType()) {
      case STRUCTURE_RESET:
         onModelCleared(event);
         break;
      case ITEM_ADDED:
      case GROUP_ADDED:
         onModelAdded(event);
         break;
      case ITEM_REMOVED:
      case ITEM_DELETED:
      case GROUP_REMOVED:
      case GROUPS_REMOVED:
         onModelRemoved(event);
         break;
      case GROUP_SELECTION_MODIFIED:
         if (event.getGroup() != null)
            onNodeSelected(event);
         else
            onNodeDeselected(event);
         break;
      default:
         onModelChanged(event);
      }
   }

   default void onModelCleared(ModelEvent2 event) {
   }

   default void onModelChanged(ModelEvent2 event) {
   }

   default void onModelAdded(ModelEvent2 event) {
   }

   default void onModelRemoved(ModelEvent2 event) {
   }

   default void onNodeSelected(ModelEvent2 event) {
   }

   default void onNodeDeselected(ModelEvent2 event) {
   }
}
