package unnamed;

/** An entry that names a record (a document of the map) by its key, as the map finds it. */
public interface RecordEntry {

	/** The key of the record: the path or name {@link MapLoader#findNode(String)} finds it by. */
	String getRecordKey();
}
