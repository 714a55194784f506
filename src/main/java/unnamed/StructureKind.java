package unnamed;

/** Which structure of a site is collected: its groups, or its site tree. */
public enum StructureKind {
	/**
	 * These are the only two kinds of structure that can be collected.
	 */
	GROUP_STRUCTURE,
	SITE_STRUCTURE
}
