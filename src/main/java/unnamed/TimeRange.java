/*
 * Read-only view of a named, labelled time span with Calendar start and end and a length in
 * milliseconds.
 */
package unnamed;

import java.util.Calendar;

public interface TimeRange {

	public abstract Calendar getStart();
	public abstract Calendar getEnd();
	public abstract long getDurationMillis();
	public abstract String getName();
	public abstract String getLabel();

}
