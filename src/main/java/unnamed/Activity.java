package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * An activity of a schedule: filed under categories, booked in bookings, and holding one item per
 * node of the scene it involves.
 */
public class Activity implements Exportable {

	private String name = "";
	private Category2 owner;
	private boolean active = true;
	private final List<Category2> categories = new ArrayList<>();
	private final List<Booking> bookings = new ArrayList<>();
	private final Map<Node4, Item> items = new LinkedHashMap<>();

	public Activity() {
	}

	public Activity(String name, Category2 owner) {
		this.name = Objects.toString(name, "");
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = Objects.toString(name, "");
	}

	/** The category the activity belongs to. */
	public Category2 getOwner() {
		return owner;
	}

	public void setOwner(Category2 owner) {
		this.owner = owner;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** The categories the activity is filed under. */
	public List<Category2> getCategories() {
		return categories;
	}

	public void addItem(Category2 category) {
		if (category != null && !categories.contains(category))
			categories.add(category);
	}

	public void removeItem(Category2 category) {
		categories.remove(category);
	}

	public List<Booking> getBookings() {
		return bookings;
	}

	public void removeItem(Booking booking) {
		bookings.remove(booking);
	}

	/** The item of the activity for the node, made (from the node's context and settings) when there is none. */
	public Item getOrCreateItem(Node4 node, boolean notify) {
		return items.computeIfAbsent(node, n -> new Item(n.getAppContext(), n.getOwnSettings()));
	}

	public Item removeItemByKey(Node4 node, boolean notify) {
		return items.remove(node);
	}

	public Map<Node4, Item> getItems() {
		return items;
	}

	@Override
	public String toString() {
		return name;
	}
}
