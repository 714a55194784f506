package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The settings shared by the sheets of a project (contour tracing, the distance penalty, the export
 * page and what is drawn), the report fields switched on, and the items known to the session, from
 * which the partner of a paired item (the same base name, the other side) is found.
 */
public final class Registry {

	/** Page margins (mm) and what an export of a sheet draws. */
	public static double exportMarginLeft = 10, exportMarginRight = 10, exportMarginTop = 10, exportMarginBottom = 10;
	public static boolean exportLabels = true, exportOutline = true, exportAxes = false, exportGrid = false;

	/** Margin (model units) traced round an outline, and the grey level (0-255) an edge starts at. */
	public static double contourMargin = 0.02;
	public static int contourThreshold = 128;

	/** Penalty a unit of offset between the two sides adds, and the largest penalty. */
	public static double distanceFactor = 1.0, maxDistance = 1.0;

	/** Whether the bodies of the sheets are shown in the 3D view. */
	public static boolean showBodies = true;

	private static final Map<String, Boolean> fields = new HashMap<>();
	/**
	 * Weak keys let an item that nothing else refers to drop out by itself; the wrapper
	 * synchronizes each put and get.
	 */
	private static final Map<Item, Boolean> items = Collections.synchronizedMap(new WeakHashMap<>());

	private Registry() {
	}

	/** Makes the item known, so that its partner can find it. */
	public static void register(Item item) {
		if (item != null)
			items.put(item, Boolean.TRUE);
	}

	/** Switches the report field on or off. */
	public static void setEnabled(String field, boolean on) {
		fields.put(field, on);
	}

	/** Whether the report field is shown for the item: as switched, else when the item has a value for it. */
	public static boolean isEnabled(String field, Item item) {
		Boolean on = fields.get(field);
		if (on != null)
			return on;
		// No switch set: shown only when the item's key status is 1.
		return item != null && item.getKeyStatus(field) == 1;
	}

	/** The other known item of the same class and base name, or null; the item asking becomes known. */
	public static Item findPartner(Item item) {
		if (item == null)
			return null;
		// Registered before the base name is checked, so an item without one still becomes known.
		register(item);
		if (item.getBaseName() == null || item.getBaseName().isEmpty())
			return null;
		List<Item> known;
		// Iterating a synchronized map needs its lock; the keys are copied under it and searched
		// outside it.
		synchronized (items) {
			known = new ArrayList<>(items.keySet());
		}
		// The item itself, deleted items and other classes never match; among several matches the
		// first one the map gives wins.
		for (Item other : known)
			if (other != item && other.getClass() == item.getClass() && !other.isDeleted()
					&& item.getBaseName().equals(other.getBaseName()))
				return other;
		return null;
	}
}
