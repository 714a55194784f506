package unnamed;

/** Hands the values of a task's event (its {@link ConfigStore}) to a {@link CheckListener}. */
public class StoreHolder {
	private final ConfigStore store;

	/**
	 * The store is kept as given; null is not checked.
	 */
	public StoreHolder(ConfigStore store) {
		this.store = store;
	}

	public ConfigStore getStore() {
		return store;
	}
}
