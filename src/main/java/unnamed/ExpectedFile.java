package unnamed;

/**
 * The columns a file list must have, in this order: the header of the list names each column exactly as
 * the constant is named. The {@code path} column may be left out.
 */
public enum ExpectedFile {
	/** Name of the file. */
	name,
	/** Folder the file is in. */
	path
}
