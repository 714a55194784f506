package unnamed;

/**
 * The names of the items a station can show, one at a time: the tree tables offer them in a
 * station's context menu ({@link Station#selectItem}). None until the application sets them.
 */
public final class ItemNames {

	/**
	 * An empty array, not null, until the application sets the names.
	 */
	public static String[] items = new String[0];

	private ItemNames() {
	}
}
