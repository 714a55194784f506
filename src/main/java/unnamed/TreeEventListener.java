/*
 * Callbacks for tree changes, each receiving an ItemRemovedEvent; TreeEventDispatcher calls every
 * one of them except onExpanded.
 */
package unnamed;

import java.util.EventListener;

public interface TreeEventListener extends EventListener
{

     public void onDataAdded(ItemRemovedEvent anEv);
     public void onDataRemoved(ItemRemovedEvent anEv);
     
     public void onExpanded(ItemRemovedEvent ev);
     public void onNodeRemoved(ItemRemovedEvent anEv);
         
     public void onNodeChanged(ItemRemovedEvent anEvent);
     public void onStructureChanged(ItemRemovedEvent anEvent);
     
     
     
  
}
