package unnamed;

/**
 * A booked time span of a scene: its id and title, the node it belongs to, when it starts and ends
 * (milliseconds since the epoch) and whether it is on hold.
 */
public class Item4 {

	private final String id;
	private String title;
	public Node4 node;
	private long start;
	private long end;
	private boolean holding;

	public Item4(String id, String title, Node4 node, long start, long end) {
		this.id = id;
		this.title = title;
		this.node = node;
		this.start = start;
		// The end is raised to the start when it is earlier, e.g. start 5000, end 3000 stores end
		// 5000. Both setters keep the same rule.
		this.end = Math.max(start, end);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Node4 getNode() {
		return node;
	}

	public long getStart() {
		return start;
	}

	/** Moves the start; an end before the new start moves with it. */
	public void setStart(long start) {
		this.start = start;
		if (end < start)
			end = start;
	}

	public long getEnd() {
		return end;
	}

	/** Moves the end; an end before the start is set to the start. */
	public void setEnd(long end) {
		this.end = Math.max(start, end);
	}

	/**
	 * Same value as getStart.
	 */
	public long getStartTime() {
		return start;
	}

	public long getEndTime() {
		return end;
	}

	/**
	 * End minus start in milliseconds, zero when the two are equal.
	 */
	public long getDuration() {
		return end - start;
	}

	public boolean isHolding() {
		return holding;
	}

	public void setHolding(boolean holding) {
		this.holding = holding;
	}

	/**
	 * Created with the record and never replaced.
	 */
	private final EventTrack track = new EventTrack();

	/** The track of the record's events. */
	public EventTrack getTrack() {
		return track;
	}
}
