package unnamed;

/** A value known by a text key. */
public interface Keyed {

	/** The key of the value. */
	String value();
}
