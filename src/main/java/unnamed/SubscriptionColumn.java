package unnamed;

/** The columns of the subscription table, in their order; the last ones are hidden in the tool panel. */
public enum SubscriptionColumn {
	selectionColumn,
	stateColumn,
	fileNameColumn,
	nameColumn,
	originColumn,
	dateColumn,
	idColumn,
	chargeColumn,
	projectNameColumn,
	projectIdColumn,
	originUserColumn,
	importedIdColumn,
	filteredColumn,
	ignoredColumn;

	/** The column's index in the table model. */
	public int index() {
		// The index is the ordinal, so reordering the constants reorders the model's columns and
		// the cells the model returns for them.
		return ordinal();
	}
}
