package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.math.PointF2;

/**
 * A row of a schedule chart: an item with its planned period (the default start and end), the
 * period it has now, the limits it may move in (earliest start, latest end), the keys of the items
 * it follows (links), the bookings made on it and the items one level below it.
 */
public class ChartItem implements TimeRange {

	/**
	 * This is static, so the labels are shared by all items.
	 */
	private static String[] systemLabels;
	/** The sizes of the chart's rows (header 40, row 30 pixels) and of its label column (400 pixels). */
	private static final ItemLayout LAYOUT = new ItemLayout(40, 30, 400);

	protected String[] fields;
	protected String key = "";
	/**
	 * The constructor keeps the caller's list itself, not a copy.
	 */
	protected ArrayList<String> links = new ArrayList<>();
	protected String name = "", label = "", category = "", note = "", extra = "";
	/** The text of the item's header (groups of items). */
	protected String context;
	/** The top of the item's row in the chart, in pixels. */
	protected int position;
	protected boolean visible = true;
	/** The document (schedule) the item belongs to. */
	protected Document3 owner;
	protected final ArrayList<ChartItem> children = new ArrayList<>();

	private final ArrayList<Booking> bookings = new ArrayList<>();
	private final List<ChartItem> predecessors = new ArrayList<>();
	/**
	 * The fields are final but the calendars are mutable. Changing one in place changes the item.
	 */
	private final Calendar start, end, defaultStart, defaultEnd, minStart, maxEnd, startLimit;
	private long duration;
	private boolean enabled = true, modified, moved;

	public ChartItem() {
		// With all nulls, every calendar is a separate copy of the current time and every text is
		// empty.
		this(null, null, null, null, null, null, null, null, null, null, null, null, null, null);
	}

	/**
	 * An item planned from startTime to endTime, that may not start before startLimit nor end after
	 * endLimit, and runs now from actualStart to actualEnd (the planned times when not given).
	 */
	public ChartItem(String[] fields, String key, ArrayList<String> links, String name, String label, String category,
			Calendar startTime, Calendar startLimit, Calendar endTime, Calendar endLimit, Calendar actualStart,
			Calendar actualEnd, String note, String extra) {
		this.fields = fields;
		this.key = text(key);
		if (links != null)
			this.links = links;
		this.name = text(name);
		this.label = text(label);
		this.category = text(category);
		this.note = text(note);
		this.extra = text(extra);
		defaultStart = copy(startTime, null);
		// With no end time, the plan ends at its start and has zero length.
		defaultEnd = copy(endTime, defaultStart);
		start = copy(actualStart, defaultStart);
		end = copy(actualEnd, defaultEnd);
		// With no start limit, the limit is the planned start.
		this.startLimit = copy(startLimit, defaultStart);
		// minStart is its own copy, so refresh can move it without changing startLimit.
		minStart = copy(this.startLimit, null);
		maxEnd = copy(endLimit, defaultEnd);
		// A negative span is clamped. Example: start 10:00, end 9:00 gives duration 0.
		duration = Math.max(0, end.getTimeInMillis() - start.getTimeInMillis());
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static Calendar copy(Calendar c, Calendar fallback) {
		Calendar from = c != null ? c : fallback;
		// Cloning keeps the item's calendars apart from the caller's. A missing calendar becomes
		// the current time.
		return from != null ? (Calendar) from.clone() : Calendar.getInstance();
	}

	private static Calendar plus(Calendar c, long millis) {
		Calendar result = (Calendar) c.clone();
		// The clone keeps the time zone and settings of c.
		result.setTimeInMillis(c.getTimeInMillis() + millis);
		return result;
	}

	/** The labels of the system fields of the items, when the schedule defines them; else null. */
	public static String[] getSystemLabels() {
		return systemLabels;
	}

	public static void setSystemLabels(String[] labels) {
		systemLabels = labels;
	}

	/** The sizes of the rows of the chart. */
	public ItemLayout getLayout() {
		return LAYOUT;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = text(name);
	}

	@Override
	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return note;
	}

	/** The kind of the item, as the schedule names it. */
	public String getKind() {
		return category;
	}

	public ItemKind getItemKind() {
		return children.isEmpty() ? ItemKind.ACTIVITY : ItemKind.BUSINESS;
	}

	/** The keys of the items this one follows. */
	public ArrayList<String> getLinks() {
		return links;
	}

	public String[] getFields() {
		return fields;
	}

	// ---- period ----

	/** The start now (the calendar itself: changing it moves the item). */
	@Override
	public Calendar getStart() {
		return start;
	}

	@Override
	public Calendar getEnd() {
		return end;
	}

	public Calendar getDefaultStart() {
		return defaultStart;
	}

	public Calendar getDefaultEnd() {
		return defaultEnd;
	}

	/** The earliest start allowed: the start limit, pushed back by the items it follows. */
	public Calendar getMinStart() {
		return minStart;
	}

	public Calendar getMinEnd() {
		// This returns a new calendar each call. Example: min start 8:00 with 2h duration gives
		// 10:00.
		return plus(minStart, duration);
	}

	/** The latest start that still ends within the end limit. */
	public Calendar getMaxStart() {
		// Example: latest end 18:00 with 2h duration gives 16:00.
		return plus(maxEnd, -duration);
	}

	public Calendar getMaxEnd() {
		return maxEnd;
	}

	public Calendar getEarliestStart() {
		return getMinStart();
	}

	public Calendar getEarliestEnd() {
		return getMinEnd();
	}

	public Calendar getLatestStart() {
		return getMaxStart();
	}

	public Calendar getLatestEnd() {
		return getMaxEnd();
	}

	/** The length the item keeps when it is moved, in milliseconds. */
	public long getDuration() {
		return duration;
	}

	public void setDuration(long millis) {
		// Negative durations are clamped to 0.
		duration = Math.max(0, millis);
	}

	@Override
	public long getDurationMillis() {
		return duration;
	}

	/** The time from the start to the end now, in milliseconds. */
	public long getSpan() {
		// Unlike the duration, this can be negative.
		return end.getTimeInMillis() - start.getTimeInMillis();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** Whether the item was moved away from its planned period. */
	public boolean isMoved() {
		return moved;
	}

	public void setMoved(boolean moved) {
		this.moved = moved;
	}

	// ---- bookings and sub-items ----

	/** The bookings shown on this item's row. */
	public ArrayList<Booking> getBookings() {
		return bookings;
	}

	public void link(Booking booking) {
		// Null and duplicate bookings are ignored.
		if (booking != null && !bookings.contains(booking))
			bookings.add(booking);
	}

	public void unlink(Booking booking) {
		bookings.remove(booking);
	}

	/** The items one level below this one in the chart. */
	public List<ChartItem> getSubItems() {
		return children;
	}

	/** The rows below the item's header: one a sub-item. */
	public ArrayList<ChartItem> getRows() {
		return children;
	}

	/** The named property of this item; the path parts, when given, lead on from it. */
	public Object evaluate(String name, String... args) {
		Object value = Exporter.resolve(name, this);
		// The path parts are joined with dots and resolved on the named value. Example:
		// ("a","b","c") resolves "b.c" on a's value.
		return args.length == 0 ? value : Exporter.resolve(String.join(".", args), value);
	}

	/**
	 * Finds the items this one and those below it follow (by the keys of their links) and, when asked,
	 * works out the earliest starts: no item starts before the earliest end of an item it follows.
	 */
	public void refresh(ArrayList<LabelNode> groups, Map<String, ChartItem> items, boolean calculate) {
		// The set handles an item reached both as a child and through a group only once.
		Set<ChartItem> all = new HashSet<>();
		collect(all);
		if (groups != null)
			for (LabelNode group : groups)
				group.collect(all);
		for (ChartItem item : all) {
			// Clearing first drops links whose targets are gone.
			item.predecessors.clear();
			for (String link : item.links) {
				ChartItem before = items == null ? null : items.get(link);
				// Unknown keys and links to the item itself are ignored.
				if (before != null && before != item)
					item.predecessors.add(before);
			}
		}
		if (!calculate)
			return;
		// relax the earliest starts; as many rounds as items suffice when the links have no cycle
		for (int round = 0; round < all.size(); round++) {
			boolean changed = false;
			for (ChartItem item : all) {
				// Each round starts again from the limit, so predecessors can only push the start
				// later. Example: limit 9:00 and a predecessor at 8:00 lasting 3h give 11:00.
				long earliest = item.startLimit.getTimeInMillis();
				for (ChartItem before : item.predecessors)
					earliest = Math.max(earliest, before.minStart.getTimeInMillis() + before.duration);
				if (earliest != item.minStart.getTimeInMillis()) {
					// The change is made in place, so calendars already returned by getMinStart
					// change too.
					item.minStart.setTimeInMillis(earliest);
					changed = true;
				}
			}
			if (!changed)
				break;
		}
	}

	final void collect(Set<ChartItem> into) {
		// add returns false for an item already seen. Each item is then visited once and cycles
		// end.
		if (into.add(this))
			for (ChartItem child : children)
				child.collect(into);
	}

	/** Writes the item: key, names, periods, limits, links, note and the extra data. */
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(key);
		out.writeUTF(name);
		out.writeUTF(label);
		out.writeUTF(category);
		// A reader must take the times in this order. minStart, duration, fields, bookings and
		// children are not written.
		for (Calendar c : new Calendar[] { defaultStart, startLimit, defaultEnd, maxEnd, start, end })
			out.writeLong(c.getTimeInMillis());
		out.writeInt(links.size());
		for (String link : links)
			out.writeUTF(link);
		out.writeUTF(note);
		out.writeUTF(extra);
	}

	// ---- chart ----

	/** Puts the item's row at the height; false when it takes no row. */
	public boolean place(int y) {
		position = y;
		// Each child takes the next row below the item.
		int next = y + getLayout().rowHeight;
		for (ChartItem child : children) {
			child.place(next);
			next += getLayout().rowHeight;
		}
		return true;
	}

	public int getRowPosition() {
		return position;
	}

	/** Where the date is on the time axis that starts at chartStart, in pixels from its left. */
	protected static int toPixels(Calendar date, Calendar chartStart, TimeContext time) {
		// With no resolution the axis is monthly.
		TimeUtil unit = time.resolution != null ? time.resolution : TimeUtil.MONTHLY;
		double seconds = (date.getTimeInMillis() - chartStart.getTimeInMillis()) / 1000.0;
		// One unit span covers visibleWidth pixels. Example: 15 days into a 30-day month at width
		// 300 is 150 px. The cast truncates, and dates before chartStart give negative values.
		return (int) (seconds / unit.getSpanSeconds(chartStart) * time.visibleWidth);
	}

	/** The bar of the item's period on its row, for a chart starting at the date. */
	protected Rectangle barOf(Calendar from, Calendar to, Calendar chartStart, TimeContext time) {
		// The bar is offset by the 400-pixel label column.
		int x1 = getLayout().width + toPixels(from, chartStart, time);
		int x2 = getLayout().width + toPixels(to, chartStart, time);
		// The bar is 80% of the row, centred. Example: a 30 px row gives height 24 and a top
		// offset of 3.
		int h = (int) (0.8 * getLayout().rowHeight);
		// The width is at least 1 px, so empty or reversed periods still show.
		return new Rectangle(x1, position + (getLayout().rowHeight - h) / 2, Math.max(1, x2 - x1), h);
	}

	/**
	 * Paints the bar of the item's period (when draw is set) and those of the items below it; tells
	 * whether the mouse is on one of them (the item under it is kept in the state).
	 */
	public boolean paint(boolean draw, PointF2 mouse, Graphics2D g, Calendar chartStart, TimeContext time,
			SessionState state, int viewWidth) {
		// A hidden item is skipped with all its children unless the owner shows everything.
		if (!visible && (owner == null || !owner.isShowAll()))
			return false;
		Rectangle bar = barOf(start, end, chartStart, time);
		// Hits are tested even when draw is false, so this also serves for hit tests alone.
		boolean hit = mouse != null && bar.contains(mouse.x, mouse.y);
		// Children run after the item, so the last hit bar wins the hovered slot.
		if (hit && state != null)
			state.hovered = this;
		if (draw && g != null) {
			// Disabled items are grey, moved items orange, and all others blue.
			g.setColor(!enabled ? Color.LIGHT_GRAY : moved ? new Color(230, 150, 60) : new Color(80, 130, 200));
			g.fill(bar);
			g.setColor(Color.DARK_GRAY);
			g.draw(bar);
		}
		for (ChartItem child : children)
			if (child.paint(draw, mouse, g, chartStart, time, state, viewWidth))
				hit = true;
		return hit;
	}

	/** Paints the limits of the item (earliest start, latest end) as thin lines on its row, and those below it. */
	public boolean paintGuides(boolean draw, PointF2 mouse, Graphics2D g, Calendar chartStart, TimeContext time,
			SessionState state, int viewWidth) {
		if (!visible && (owner == null || !owner.isShowAll()))
			return false;
		if (draw && g != null) {
			Rectangle limits = barOf(getMinStart(), getMaxEnd(), chartStart, time);
			g.setColor(Color.GRAY);
			// The stroke stays set on g for whatever is painted after.
			g.setStroke(new BasicStroke(0.5F));
			g.drawLine(limits.x, position, limits.x, position + getLayout().rowHeight);
			g.drawLine(limits.x + limits.width, position, limits.x + limits.width, position + getLayout().rowHeight);
		}
		// The item's own guide lines are not tested against the mouse.
		boolean hit = false;
		for (ChartItem child : children)
			if (child.paintGuides(draw, mouse, g, chartStart, time, state, viewWidth))
				hit = true;
		return hit;
	}

	/** Looks for the node below the item: false (the search stops) when an item holds it. */
	public boolean visit(Node4 node) {
		// Only the children are searched; the item itself is never matched here.
		for (ChartItem child : children)
			if (!child.visit(node))
				return false;
		return true;
	}

	@Override
	public String toString() {
		// The label is preferred, and the name is used when the label is empty.
		return label.isEmpty() ? name : label;
	}
}
