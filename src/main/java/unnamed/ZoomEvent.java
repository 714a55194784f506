package unnamed;

import java.util.EventObject;

/** The time axis of a view was zoomed or scrolled: the span it shows now, in milliseconds. */
public class ZoomEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final long start, end;

	public ZoomEvent(Object source, long start, long end) {
		super(source);
		this.start = start;
		this.end = end;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	/** The length of the span shown, in milliseconds. */
	public long getDuration() {
		// There is no check on the order: start 1000 and end 4000 give 3000, and an end before the
		// start gives a negative length.
		return end - start;
	}
}
