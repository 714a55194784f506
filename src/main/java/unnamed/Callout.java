package unnamed;

/**
 * An item that only annotates the scene: a label with a leader pointing at a place. Callouts are
 * left out when items are picked in a view.
 */
public interface Callout {
}
