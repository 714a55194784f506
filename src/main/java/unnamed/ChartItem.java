package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ChartItem {
	private final ArrayList<Booking> bookings = new ArrayList<>();
	private final List<ChartItem> subItems = new ArrayList<>();

	/** The bookings shown on this item's row. */
	public ArrayList<Booking> getBookings() {
		return bookings;
	}

	/** The items one level below this one in the chart. */
	public List<ChartItem> getSubItems() {
		return subItems;
	}

	/** The named property of this item; the path parts, when given, lead on from it. */
	public Object evaluate(String name, String... args) {
		Object value = Exporter.resolve(name, this);
		return args.length == 0 ? value : Exporter.resolve(String.join(".", args), value);
	}
}
