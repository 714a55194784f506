package unnamed;

/**
 * Kind of a cached database statement: each connection keeps one statement of each kind per thread
 * (see {@link DbConnectionManager}).
 */
public enum StatementType implements StringProvider {
    /** A plain statement for ad-hoc queries. */
    SIMPLE,
    /** The statement that writes record updates. */
    UPDATE_DE
}
