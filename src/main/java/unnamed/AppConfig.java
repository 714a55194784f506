/*
 * Every getter builds a key of the form table<n>.<setting> and reads it from source with a
 * default. Nothing is cached, so a change to source shows at the next call. Tables one to nine
 * each have a columns, locked, layout and label getter. Side tabs and further settings have
 * getters for only some of the tables, and their text is handed to MarkupParser on each call.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The settings of the main window's tree tables, one set per tab (numbered from one, in the
 * order the window builds them): the columns shown (each a name, optionally followed by
 * {@code :width}), whether their order is locked, the id of the column layout, the tab's label,
 * the settings of the table's side tabs (one document a line) and its further settings. All are
 * read from {@link #source}, which the window also asks for each table's filter keys.
 */
public final class AppConfig {

	/** The settings the tables are read from. */
	public static final ConfigStore source = new ConfigStore();

	/**
	 * Only static members; no instance is ever made.
	 */
	private AppConfig() {
	}

	private static String key(int table, String name) {
		// For example, key(3, "label") gives "table3.label".
		return "table" + table + "." + name;
	}

	/** The configured columns of the table; only the name column when none are set. */
	private static String[] columns(int table) {
		// A null default lets a missing key and a blank value both fall back to the single name
		// column.
		String text = source.getString(key(table, "columns"), null);
		if (text == null || text.isBlank()) {
			return new String[] {"name"};
		}
		// For example, "name, size:80 ,type" gives "name", "size:80" and "type" after trimming. An
		// empty piece, as in "name,,type", stays an empty string. The :width suffix is left in
		// place for the caller.
		String[] columns = text.split(",");
		for (int i = 0; i < columns.length; i++) {
			columns[i] = columns[i].trim();
		}
		return columns;
	}

	public static String[] getValuesOne() {
		return columns(1);
	}

	public static boolean isEnabledOne() {
		// The key read is "locked": true means the column order can't be changed; false when
		// unset.
		return source.getBoolean(key(1, "locked"), false);
	}

	public static int getLimitOne() {
		// The default layout id is the table's own number: 1 here, 2 for table two, and so on up
		// to 9.
		return source.getInt(key(1, "layout"), 1);
	}

	public static String getLabelOne() {
		return source.getString(key(1, "label"), "");
	}

	public static ArrayList<ConfigStore> getItemsOne() {
		// The raw tabs text, or null when unset, is parsed on every call into one ConfigStore per
		// document line.
		return MarkupParser.parseDocumentList(source.getString(key(1, "tabs"), null));
	}

	public static ConfigStore getSubConfigOne() {
		// The further settings are read as one document and parsed again on each call.
		return MarkupParser.parseDocument(source.getString(key(1, "settings"), null));
	}

	public static String[] getValuesTwo() {
		return columns(2);
	}

	public static boolean isEnabledTwo() {
		return source.getBoolean(key(2, "locked"), false);
	}

	public static int getLimitTwo() {
		// As for every table, the layout default follows the table number.
		return source.getInt(key(2, "layout"), 2);
	}

	public static String getLabelTwo() {
		return source.getString(key(2, "label"), "");
	}

	public static ArrayList<ConfigStore> getItemsTwo() {
		return MarkupParser.parseDocumentList(source.getString(key(2, "tabs"), null));
	}

	public static String[] getValuesThree() {
		return columns(3);
	}

	public static boolean isEnabledThree() {
		return source.getBoolean(key(3, "locked"), false);
	}

	public static int getLimitThree() {
		return source.getInt(key(3, "layout"), 3);
	}

	public static String getLabelThree() {
		return source.getString(key(3, "label"), "");
	}

	public static String[] getValuesFour() {
		return columns(4);
	}

	public static boolean isEnabledFour() {
		return source.getBoolean(key(4, "locked"), false);
	}

	public static int getLimitFour() {
		return source.getInt(key(4, "layout"), 4);
	}

	public static String getLabelFour() {
		return source.getString(key(4, "label"), "");
	}

	public static ArrayList<ConfigStore> getItemsFour() {
		return MarkupParser.parseDocumentList(source.getString(key(4, "tabs"), null));
	}

	public static String[] getValuesFive() {
		return columns(5);
	}

	public static boolean isEnabledFive() {
		return source.getBoolean(key(5, "locked"), false);
	}

	public static int getLimitFive() {
		return source.getInt(key(5, "layout"), 5);
	}

	public static String getLabelFive() {
		return source.getString(key(5, "label"), "");
	}

	public static ArrayList<ConfigStore> getItemsFive() {
		return MarkupParser.parseDocumentList(source.getString(key(5, "tabs"), null));
	}

	public static ConfigStore getSubConfigFive() {
		// Same settings key as table one, under table5.
		return MarkupParser.parseDocument(source.getString(key(5, "settings"), null));
	}

	public static String[] getValuesSix() {
		return columns(6);
	}

	public static boolean isEnabledSix() {
		return source.getBoolean(key(6, "locked"), false);
	}

	public static int getLimitSix() {
		return source.getInt(key(6, "layout"), 6);
	}

	public static String getLabelSix() {
		return source.getString(key(6, "label"), "");
	}

	public static ArrayList<ConfigStore> getItemsSix() {
		return MarkupParser.parseDocumentList(source.getString(key(6, "tabs"), null));
	}

	public static String[] getValuesSeven() {
		return columns(7);
	}

	public static boolean isEnabledSeven() {
		return source.getBoolean(key(7, "locked"), false);
	}

	public static int getLimitSeven() {
		return source.getInt(key(7, "layout"), 7);
	}

	public static String getLabelSeven() {
		return source.getString(key(7, "label"), "");
	}

	public static ArrayList<ConfigStore> getItemsSeven() {
		return MarkupParser.parseDocumentList(source.getString(key(7, "tabs"), null));
	}

	public static String[] getValuesEight() {
		return columns(8);
	}

	public static boolean isEnabledEight() {
		return source.getBoolean(key(8, "locked"), false);
	}

	public static int getLimitEight() {
		return source.getInt(key(8, "layout"), 8);
	}

	public static String getLabelEight() {
		return source.getString(key(8, "label"), "");
	}

	public static ArrayList<ConfigStore> getItemsEight() {
		return MarkupParser.parseDocumentList(source.getString(key(8, "tabs"), null));
	}

	public static ConfigStore getSubConfigEight() {
		return MarkupParser.parseDocument(source.getString(key(8, "settings"), null));
	}

	public static String[] getValuesNine() {
		return columns(9);
	}

	public static boolean isEnabledNine() {
		return source.getBoolean(key(9, "locked"), false);
	}

	public static int getLimitNine() {
		return source.getInt(key(9, "layout"), 9);
	}

	public static String getLabelNine() {
		return source.getString(key(9, "label"), "");
	}

	public static ConfigStore getSubConfigNine() {
		// Like tables one, five and eight, table nine's further settings are parsed from its own
		// settings key on each call.
		return MarkupParser.parseDocument(source.getString(key(9, "settings"), null));
	}
}
