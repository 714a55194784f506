/*
 * Callback contract that receives a ModelEvent when a ConfigStore is added or removed.
 */
package unnamed;

import java.util.EventListener;

public abstract interface ModelEventListener extends EventListener
{
  public abstract void onModelAdded(ModelEvent event);

  public abstract void onModelRemoved(ModelEvent event);
}
