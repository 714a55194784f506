/*
 * Holds a ConfigStore payload that is passed to FilterListener callbacks.
 */
package unnamed;

public class FilterEvent {

	private ConfigStore payload = null;

	public FilterEvent(ConfigStore payload) {
		this.payload = payload;
	}

	public ConfigStore getPayload() {
		return payload;
	}
}
