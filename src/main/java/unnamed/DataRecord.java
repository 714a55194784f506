package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A record of a schedule: the period it takes (start, end and duration), the booking it belongs to,
 * the records attached to it (they follow it when it moves), its row in the view, and named values.
 */
public class DataRecord implements MovableRecord {

	// run-time switches read by the tree code: A stays cleared, B stays set
	private static int flagA = 0;
	private static int flagB = 1;

	private final Calendar start = Calendar.getInstance();
	private final Calendar end = Calendar.getInstance();
	private long duration;
	private boolean modified;
	private Booking booking;
	private int positionY;
	private final ArrayList<DataRecord> attached = new ArrayList<>();
	private final Map<String, Object> values = new LinkedHashMap<>();
	private DataRecord parent;
	private long lastShift;

	public static int getFlagA() {
		return flagA;
	}

	public static int getFlagB() {
		return flagB;
	}

	/** The start of the record (the calendar itself: changing it moves the record). */
	public Calendar getStart() {
		return start;
	}

	public Calendar getEnd() {
		return end;
	}

	/** The length of the record in milliseconds. */
	public long getDuration() {
		return duration;
	}

	/** Sets the length; the end follows from the start. */
	public void setDuration(long millis) {
		// A negative length becomes 0, so the end then equals the start. Example: start 1000 with
		// millis -500 gives duration 0 and end 1000.
		duration = Math.max(0, millis);
		end.setTimeInMillis(start.getTimeInMillis() + duration);
	}

	/** Sets start and end; the duration follows. */
	public void setPeriod(long startMillis, long endMillis) {
		start.setTimeInMillis(startMillis);
		// The start must be set first, because setDuration derives the end from it. Example:
		// setPeriod(1000, 4000) gives duration 3000 and end 4000.
		setDuration(endMillis - startMillis);
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** The booking the record is in, or null. */
	public Booking getBooking() {
		return booking;
	}

	public void setBooking(Booking booking) {
		this.booking = booking;
	}

	/** The records attached to this one: they follow it when it moves. */
	public List<? extends DataRecord> getChildren() {
		// This is the same live list that getAttached returns, so changes through either one alter
		// the attachments.
		return attached;
	}

	public ArrayList<DataRecord> getAttached() {
		return attached;
	}

	public void attach(DataRecord record) {
		// Null, this record and records already in the list are ignored, so a record appears at
		// most once here.
		if (record != null && record != this && !attached.contains(record)) {
			attached.add(record);
			record.parent = this;
		}
	}

	/** Moves start and end by the time; the records attached to it follow by {@link #followParent()}. */
	@Override
	public void shiftBy(long millis) {
		// Stored before moving so that attached records can read it in followParent; the attached
		// records are not moved here.
		lastShift = millis;
		setPeriod(start.getTimeInMillis() + millis, end.getTimeInMillis() + millis);
	}

	/** Moves the record by as much as the record it is attached to was last moved, so it keeps its place against it. */
	@Override
	public void followParent() {
		// Uses the parent's last shift, so it must run after the parent's shiftBy; each call moves
		// the record again.
		if (parent != null)
			setPeriod(start.getTimeInMillis() + parent.lastShift, end.getTimeInMillis() + parent.lastShift);
	}

	/** Takes the record off the node: it is no longer one of its links nor of its children. */
	public void detachFrom(SceneNode2 node) {
		if (node == null)
			return;
		node.removeLink(this);
		node.getChildren().remove(this);
		node.getAttached().remove(this);
		// The parent is cleared only when it is this node, so detaching from another node keeps
		// the current parent.
		if (parent == node)
			parent = null;
	}

	/** Puts the record on the node, as one of the records attached to it; undone by {@link #detachFrom}. */
	public void attachTo(SceneNode2 node) {
		if (node != null)
			node.attach(this);
	}

	/** The top of the record's row in the view, in pixels. */
	public int getPositionY() {
		return positionY;
	}

	public void setPositionY(int y) {
		this.positionY = y;
	}

	/** The value stored under the name, or null. */
	public Object get(String name) {
		return values.get(name);
	}

	public void put(String name, Object value) {
		values.put(name, value);
	}

	/** Takes over the values of the other record (those of the same names are replaced). */
	public void putAll(DataRecord other) {
		if (other != null)
			values.putAll(other.values);
	}

	/** Takes over the values of the store, under the names of its keys. */
	public void putAll(ConfigStore<?, ?> store) {
		// Keys are stored as their String.valueOf text, so a null key becomes "null".
		if (store != null)
			for (Map.Entry<?, ?> entry : store.entries())
				values.put(String.valueOf(entry.getKey()), entry.getValue());
	}
}
