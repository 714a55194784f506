package unnamed;

import java.util.Map;

/**
 * A ConfigStore keyed by names, as the panels and parsers fill it; {@code put} is the same as {@code set}.
 * Also formats numeric property values into name maps.
 */
public class PropertyMap extends ConfigStore {

	public PropertyMap() {
		super();
	}

	public PropertyMap(ConfigStore source) {
		super(source);
	}

	/**
	 * Same as set, for callers that fill maps by put.
	 */
	public void put(String key, Object value) {
		set(key, value);
	}

	/** Enters the value, written out as text, under the key of a property value map. */
	public static <K> void put(K key, double value, Map<K, String> map) {
		// A null map or key is ignored; NaN is written as an empty string, others by
		// String.valueOf, so 2.5 gives "2.5".
		if (map != null && key != null)
			map.put(key, Double.isNaN(value) ? "" : String.valueOf(value));
	}
}
