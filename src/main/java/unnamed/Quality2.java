package unnamed;

/** The quality of the localisation of a surface outline; stored by name (text files) or ordinal (binary files). */
public enum Quality2 {
	/** Not localised. */
	LOC_QUALITY_NONE
}
