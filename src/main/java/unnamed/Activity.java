package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.math.PointF2;

/**
 * An activity of a schedule: a row of the chart, filed under categories, booked in bookings, and
 * holding one item per node of the scene it involves.
 */
public class Activity extends ChartItem implements Exportable, Describable {

	private Category2 category;
	private boolean active = true;
	private final List<Category2> categories = new ArrayList<>();
	/**
	 * Keeps insertion order, so items come back in the order they were made.
	 */
	private final Map<Node4, Item> items = new LinkedHashMap<>();

	public Activity() {
	}

	public Activity(String name, Category2 owner) {
		setName(name);
		this.category = owner;
	}

	/** The category the activity belongs to. */
	public Category2 getOwner() {
		return category;
	}

	public void setOwner(Category2 owner) {
		this.category = owner;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public ItemKind getItemKind() {
		return ItemKind.ACTIVITY;
	}

	/** The categories the activity is filed under. */
	public List<Category2> getCategories() {
		return categories;
	}

	public void addItem(Category2 category) {
		// Null and duplicate categories are ignored, so the list stays free of repeats.
		if (category != null && !categories.contains(category))
			categories.add(category);
	}

	public void removeItem(Category2 category) {
		categories.remove(category);
	}

	public void removeItem(Booking booking) {
		unlink(booking);
	}

	/** The item of the activity for the node, made (from the node's context and settings) when there is none. */
	public Item getOrCreateItem(Node4 node, boolean notify) {
		// At most one item per node: later calls return the item already made.
		return items.computeIfAbsent(node, n -> new Item(n.getAppContext(), n.getOwnSettings()));
	}

	public Item removeItemByKey(Node4 node, boolean notify) {
		return items.remove(node);
	}

	public Map<Node4, Item> getItems() {
		return items;
	}

	/** Looks for the node: false (the search stops) when the activity holds an item for it. */
	@Override
	public boolean visit(Node4 node) {
		// Returns false so the visit stops at the first node this activity holds an item for.
		return !items.containsKey(node);
	}

	/**
	 * Paints the part of the activity that falls in the entry's period, from start to end, on the
	 * activity's row of a chart that starts at chartStart, is width pixels wide and is divided in
	 * the steps of the pattern; tells whether the mouse is on it.
	 */
	public boolean drawSegment(boolean draw, PointF2 mouse, Graphics2D g, Entry entry, SessionState state,
			Calendar chartStart, Recurrence pattern, int width, Calendar start, Calendar end) {
		// Clips the activity to the period: the later start and the earlier end win, and a null
		// bound keeps the activity's own.
		Calendar from = start != null && start.after(getStart()) ? start : getStart();
		Calendar to = end != null && end.before(getEnd()) ? end : getEnd();
		// An empty clipped span paints nothing, e.g. an activity that ends before the period
		// starts.
		if (!from.before(to))
			return false;
		TimeContext time = new TimeContext();
		// Without a pattern the chart is taken in monthly steps.
		time.resolution = pattern != null ? pattern.getPeriod() : TimeUtil.MONTHLY;
		time.visibleWidth = width;
		Rectangle bar = barOf(from, to, chartStart, time);
		if (draw && g != null) {
			g.setColor(isEnabled() ? new Color(80, 130, 200) : Color.LIGHT_GRAY);
			g.fill(bar);
		}
		// The hit test runs even when nothing is drawn, so the method can also just probe the
		// mouse.
		boolean hit = mouse != null && bar.contains(mouse.x, mouse.y);
		// Only a hit sets the active item; a miss leaves the earlier one.
		if (hit && state != null)
			state.activeItem = this;
		return hit;
	}

	@Override
	public String describe() {
		StringBuilder text = new StringBuilder(getName());
		text.append(" (").append(getStart().getTime()).append(" - ").append(getEnd().getTime()).append(')');
		// The description part is left out when it is empty.
		if (!getDescription().isEmpty())
			text.append(": ").append(getDescription());
		return text.toString();
	}
}
