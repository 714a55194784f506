package unnamed;

/** The columns of the {@link FileTable}, in their order in the table. */
public enum Column
{
	FILETYPE("Type", Object.class),
	FILEPATH("Path", String.class),
	FILENAME("Name", String.class),
	FILEEXT("Extension", String.class),
	ID("Id", Object.class),
	OUTPUTNAME("Output name", String.class),
	POSITION("Position", Object.class),
	STATUS("Status", Object.class),
	STATE("State", Object.class),
	COMMENT("Comment", String.class);

	private final String label;
	private final Class<?> type;

	Column(String label, Class<?> type)
	{
		this.label = label;
		this.type = type;
	}

	/** Index of the column in the table. */
	public int getIndex()
	{
		// The index is the declaration order, so reordering the constants reorders the table's
		// columns.
		return ordinal();
	}

	/** Header of the column. */
	public String getLabel()
	{
		return label;
	}

	/** Class of the values shown in the column. */
	public Class<?> getType()
	{
		return type;
	}
}
