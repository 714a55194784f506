package unnamed;

import java.util.EventListener;

/**
 * Scene Controller Event Listener.
 */
public interface SceneListener extends EventListener
{
    /**
     * Fired after a data source was added to the scene controller's tree.
     * 
     * @param record Message data, containing the controller, the scene Document3 and the data source.
     */
    public void onNodeAdded(PropertyHolderY record);
    
    /**
     * @param record Message data, containing the controller, the scene Document3 and the data source.
     */
    public void onNodeRemoved(PropertyHolderY record);
    
    /**
     * Fired after a data source was removed from the scene controller's tree.
     * 
     * @param record Message data, containing the controller, the scene Document3 and the data source.
     */
    public void onNodeChanged(PropertyHolderY record);
    
    /**
     * @param record Message data, containing the controller and the scene Document3.
     */
    public void onNodeSelected(PropertyHolderY record);
    
    /**
     * @param record Message data, containing the controller and the scene Document3.
     */
    public void onNodeHidden(PropertyHolderY record);
}
