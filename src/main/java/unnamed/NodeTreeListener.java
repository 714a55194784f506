package unnamed;

import java.util.EventListener;

/**
 *
 * Listener for events of a {@link NodeTreeModel}.
 */
public interface NodeTreeListener extends EventListener {
    void onLoaded(ItemMoveEvent e);
    void onRestored(ItemMoveEvent e);
    void onChanged(ItemMoveEvent e);
    void onUpdated(ItemMoveEvent e);
    void onRemoved(ItemMoveEvent e);

}
