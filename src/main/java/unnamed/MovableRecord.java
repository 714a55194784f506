package unnamed;

/** A record of the time line that can be moved: by itself, or along with the record it is attached to. */
public interface MovableRecord {

	/** Moves the record by the time, in milliseconds. */
	void shiftBy(long millis);

	/** Moves the record so that it keeps its place against the record it is attached to. */
	void followParent();
}
