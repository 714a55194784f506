package unnamed;

/** The kind of the value a database search compares a column with. */
public enum ValueType {
	/**
	 * The order of the constants fixes their ordinal() values.
	 */
	STRING,
	INTEGER,
	REAL
}
