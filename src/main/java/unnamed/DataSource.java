package unnamed;

/**
 * Something that can be placed into a scene or listed as a source of one: a scene object, a group
 * of objects ({@link Archive}) or a 3D view. Callers test for the kind they handle and cast.
 */
public interface DataSource {

	/** The name the source is listed under. */
	String getName();

	/** The settings the source is placed with (its transform properties); null when it has none of its own. */
	default ConfigStore getConfig() {
		return null;
	}
}
