package unnamed;

/**
 * The event a {@link TreeSyncHandler} sends to the session's {@link TreeListener}s when a node of
 * its tree is cleared, changed, added, removed or moved; it carries the values of the given store.
 */
public class TreeEvent extends ItemSelectEvent {

	public TreeEvent(ConfigStore store) {
		// Fills the event's own store from the given one rather than keeping that store.
		getStore().putAll(store);
	}
}
