/*
 * Keeps one shared list of markers with no repeats: getInstance creates the shared registry on
 * first call, addItem appends only markers that are non-null and not already present, and getItems
 * hands out that same live list rather than a copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemRegistry {
    private static ItemRegistry instance;
    public List<Marker> getItems () {
        return this.items;
    }
    
    // add an item to the list unless it is already there
    public void addItem (Marker newItem) {
        if (newItem == null)
            return;
        
        if (this.items == null)
            this.items = new ArrayList();
        
        // contains compares with equals, so a marker equal to one already stored is dropped.
        if (this.items.contains(newItem))
            return;

        this.items.add(newItem);
    }

    private List<Marker> items;
    
    public static ItemRegistry getInstance () {
        if (ItemRegistry.instance == null) {
            ItemRegistry.instance = new ItemRegistry();
        }
        
        return ItemRegistry.instance;
    }
    
    public ItemRegistry () {
        this.items = new ArrayList();
    }
}
