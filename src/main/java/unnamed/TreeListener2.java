/*
 * Callbacks that TreeController calls after tree events, each receiving a PropertyHolderZ of event
 * values.
 */
package unnamed;

import java.util.EventListener;

public abstract interface TreeListener2 extends EventListener 
{
    public void onNodeAdded(PropertyHolderZ args);
    public void onNodeRemoved(PropertyHolderZ args);
    public void onNodeChanged(PropertyHolderZ args);
    public void onNodeSelected(PropertyHolderZ args);
    public void onNodeMoved(PropertyHolderZ args);
}
