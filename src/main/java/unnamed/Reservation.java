package unnamed;

/** A reservation of a guest: its number, note, when it was made, whether it is confirmed, and its time span. */
public class Reservation {

	private final String id;
	private final String note;
	private final long created;
	private final boolean confirmed;
	private final long start;
	private final long end;

	public Reservation(String id, String note, long created, boolean confirmed, long start, long end) {
		this.id = id;
		// A null note is stored as empty, so getNote never returns null.
		this.note = note == null ? "" : note;
		this.created = created;
		this.confirmed = confirmed;
		// Bounds given in reverse are swapped, so start <= end and getDuration is never negative.
		// For example, (500, 200) becomes 200..500.
		this.start = Math.min(start, end);
		this.end = Math.max(start, end);
	}

	public String getId() {
		return id;
	}

	public String getNote() {
		return note;
	}

	/** When the reservation was made, in milliseconds. */
	public long getCreated() {
		return created;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	/** Start of the reserved span, in milliseconds. */
	public long getStart() {
		return start;
	}

	/** End of the reserved span, in milliseconds. */
	public long getEnd() {
		return end;
	}

	/** Length of the reserved span, in milliseconds. */
	public long getDuration() {
		return end - start;
	}
}
