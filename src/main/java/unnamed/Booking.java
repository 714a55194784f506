package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.math.Matrix4;

/**
 * A booking: the records (scene nodes and other data) booked together for a period, the scene
 * items it holds and the time range (activity) it is attached to. A locked booking is not edited.
 */
public class Booking extends DataRecord {

	private final ArrayList<DataRecord> records = new ArrayList<>();
	private final ArrayList<Node4> items = new ArrayList<>();
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
	private String name = "";
	private boolean locked;
	private boolean shown = true;
	private int index;
	private Object source;
	private Matrix4 matrix;
	private TimeRange range;

	public Booking() {
	}

	public Booking(String name) {
		// A null name is stored as empty, so toString and write never get a null name.
		this.name = name == null ? "" : name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public ArrayList<DataRecord> getRecords() {
		return records;
	}

	/**
	 * The same live list as getRecords, so a change through either one shows in both.
	 */
	public List<DataRecord> getEntries() {
		return records;
	}

	/** The records that are scene nodes. */
	public List<SceneNode2> getNodes() {
		List<SceneNode2> nodes = new ArrayList<>();
		for (DataRecord record : records)
			if (record instanceof SceneNode2)
				nodes.add((SceneNode2) record);
		return nodes;
	}

	/** The scene items of the booking, one row each. */
	public ArrayList<Node4> getItems() {
		return items;
	}

	public void addRecord(DataRecord record) {
		// Null and already held records are skipped; contains compares with equals, so an equal
		// record also counts as held.
		if (record != null && !records.contains(record)) {
			records.add(record);
			// The record's back-reference is set only when it is newly added.
			record.setBooking(this);
		}
	}

	/** The record named key, else the one at position key (counted from 1), else null. */
	public DataRecord findNode(String key) {
		// The key must not be null. A name match wins over a position. Positions count every
		// record, not only scene nodes: "2" gives the second record.
		for (DataRecord record : records)
			if (record instanceof SceneNode2 && key.equals(((SceneNode2) record).getName()))
				return record;
		try {
			int index = Integer.parseInt(key.trim()) - 1;
			return index >= 0 && index < records.size() ? records.get(index) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	/** The place of the booking among those of its document (0 for the first). */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** What the booking was made from (an attachment), or null. */
	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	/** The placement of the booking's items in the scene, or null. */
	public Matrix4 getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix4 matrix) {
		this.matrix = matrix;
	}

	/** The date the booking starts at. */
	public Calendar getCalendar() {
		return getStart();
	}

	/** The time range the booking is bound to, or null; its records are kept inside it. */
	public TimeRange getRange() {
		return range;
	}

	/** Binds the booking to the range and takes over its period. */
	public void attach(TimeRange range) {
		this.range = range;
		// The period is taken only when the range has both ends. Otherwise the booking is still
		// bound and keeps its old period.
		if (range != null && range.getStart() != null && range.getEnd() != null)
			setPeriod(range.getStart().getTimeInMillis(), range.getEnd().getTimeInMillis());
		fireChanged();
	}

	public void detach() {
		range = null;
		fireChanged();
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners the booking changed, and marks it modified. */
	public void fireChanged() {
		// The booking is marked modified before listeners run, so they already see it. The
		// copy-on-write list lets a listener remove itself during the loop.
		setModified(true);
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listeners)
			listener.stateChanged(event);
	}

	/**
	 * Writes the booking: the header and version given, its name, period and state, then the names of
	 * its scene nodes. The options and filter, when given, are not used by bookings.
	 */
	public void write(DataOutputStream out, String header, String version, Object options, boolean append,
			Object filter) throws IOException {
		out.writeUTF(header == null ? "" : header);
		out.writeUTF(version == null ? "" : version);
		// A reader must take the fields back in this order.
		out.writeUTF(name);
		out.writeLong(getStart().getTimeInMillis());
		out.writeLong(getEnd().getTimeInMillis());
		out.writeBoolean(locked);
		out.writeBoolean(shown);
		List<SceneNode2> nodes = getNodes();
		// The count comes before the names so a reader knows how many strings follow. Null names
		// are written as empty, so the count always matches.
		out.writeInt(nodes.size());
		for (SceneNode2 node : nodes)
			out.writeUTF(node.getName() == null ? "" : node.getName());
		out.flush();
	}

	@Override
	public String toString() {
		return name;
	}
}
