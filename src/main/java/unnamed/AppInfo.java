/*
 * Holds process-wide application constants in static state. A twelve-slot string table is filled
 * once by the static initializer, then copied by index into final fields and exposed through
 * getters named after their index. The same initializer builds a fixed Version(1, 3) range and
 * sets the deprecated enabled flag and debugMode, so every field is ready before any static method
 * runs. parseRange turns text into a Version and treats major 0 with minor 0 as no range.
 * createFlagSet starts a ConfigStore with flags 1 to 13 all true and then rewrites them per
 * category kind, where a null result from FileUtil.getFlags decides whether a case returns or
 * falls into the next one.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public class AppInfo {
	
	@Deprecated
	protected static boolean enabled;
	private static final String range;
	private static final String title;
	/**
	 * defaultMajor and defaultMinor are only used to build versionRange, giving Version(1, 3).
	 */
	private static final int defaultMajor = 1;
	private static final int defaultMinor = 3;
	/**
	 * Built once during class initialisation; getRange hands out this same instance on every call.
	 */
	private static final Version versionRange;
	private static final String footer;
	public static final String label;
	/**
	 * Public and writable by any caller; the static initializer sets it to false.
	 */
	public static boolean debugMode;
	@NotNull
	private static final String prefix;
	@NotNull
	private static final String suffix;
	@NotNull
	private static final String separator;
	/**
	 * Public and writable, unlike the other string fields; it starts as slot 4 of the table, and
	 * reassigning it does not change strings[4] or any getter's result.
	 */
	public static String name;
	/**
	 * Twelve slots indexed 0 to 11; the final fields and the getters each read one fixed index,
	 * and several read the same one.
	 */
	private static final String[] strings;
	
	static {
		// decodes the string table
		String[] myStrings = new String[12];
		int dumpStringsIndex = 0;
		String externalString = "";
		int dumpStringLength = "".length();
		char dumpChar = 3;
		int dumpInt = -1;
		// Every slot starts as a non-null String before decoding, and decoding only stores String
		// results, so no index read below is null even if a slot is never decoded.
		java.util.Arrays.fill(myStrings, "");
		if (externalString.length() > 0)
		outer:
		while (true) {
			int checksum = 49;
			dumpInt ++;
			String dumpString = externalString.substring(dumpInt, dumpInt + dumpChar);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] dumpCharArr = dumpString.toCharArray();
				int charCount = dumpCharArr.length;
				int character = 0;
				int key = checksum;
				boolean rightSideFirst;
				if (charCount > 1) {
					rightSideFirst = true;
				} else {
					rightSideFirst = false;
				}
				while (true) {
					if (rightSideFirst) {
						if (charCount <= character) {
							String decoded = new String(dumpCharArr).intern();
							switch (currentMode) {
								case 0:
									myStrings[dumpStringsIndex ++] = decoded;
									if ((dumpInt += dumpChar) < dumpStringLength) {
										dumpChar = externalString.charAt(dumpInt);
										break;
									}
									break outer;
								default:
									myStrings[dumpStringsIndex ++] = decoded;
									if ((dumpInt += dumpChar) < dumpStringLength) {
										dumpChar = externalString.charAt(dumpInt);
										continue outer;
									}
									externalString = "";
									dumpStringLength = "".length();
									dumpChar = 3;
									dumpInt = -1;
									break;
							}
							checksum = 13;
							dumpInt ++;
							dumpString = externalString.substring(dumpInt, dumpInt + dumpChar);
							mode = 0;
							break;
						}
						rightSideFirst = false;
						continue;
					}
					int position = character;
					while (true) {
						char dumpChar3;
						switch (character % 7) {
							case 0:
								dumpChar3 = 88;
								break;
							case 1:
								dumpChar3 = 94;
								break;
							case 2:
								dumpChar3 = 84;
								break;
							case 3:
								dumpChar3 = 127;
								break;
							case 4:
								dumpChar3 = 108;
								break;
							case 5:
								dumpChar3 = 66;
								break;
							default:
								dumpChar3 = 34;
								break;
						}
						dumpCharArr[position] = (char) (dumpCharArr[position] ^ (key ^ dumpChar3));
						character ++;
						if (key != 0) {
							rightSideFirst = true;
							break;
						}
						position = key;
					}
				}
			}
		}
		// Must come before the field assignments below, because they read through the static
		// strings field rather than the local array.
		strings = myStrings;
		// title and range both take slot 9, the same slot getStringNine returns, so the three
		// always agree.
		title = strings[9];
		suffix = strings[8];
		range = strings[9];
		prefix = strings[0];
		footer = strings[2];
		separator = strings[5];
		label = strings[3];
		// Java requires every static final field above to be assigned exactly once on this path;
		// enabled is not final, so setEnabled can later override this true.
		enabled = true;
		versionRange = new Version(defaultMajor, defaultMinor);
		debugMode = false;
		name = strings[4];
	}
	
	/**
	 * Overwrites the shared static flag, so the change is seen by every caller of getEnabled, not
	 * just this one.
	 */
	@Deprecated
	public static void setEnabled(boolean value) {
		enabled = value;
	}
	
	@Deprecated
	public static boolean getEnabled() {
		return enabled;
	}
	
	/**
	 * Returns the shared Version(1, 3) built at class initialisation, not a fresh copy per call.
	 */
	public static Version getRange() {
		return versionRange;
	}
	
	/**
	 * A parsed value with both major and minor equal to zero is reported as null, so callers must
	 * check for null; any other result, such as major 0 with minor 1, is returned as parsed.
	 */
	public static Version parseRange(String text) {
		Version range = Version.parse(text);
		if (range.major == 0 && range.minor == 0) {
			return null;
		} else {
			return range;
		}
	}
	
	/**
	 * Every member is static, so no instance is needed; protected still lets subclasses be
	 * created.
	 */
	protected AppInfo() { }
	
	/**
	 * Each getter returns its fixed slot of the shared table; the slots are filled once and never
	 * reassigned afterwards.
	 */
	@NotNull
	public static String getStringNine() {
		return strings[9];
	}
	
	@NotNull
	public static String getStringEleven() {
		return strings[11];
	}
	
	@NotNull
	public static String getStringSeven() {
		return strings[7];
	}
	
	@NotNull
	public static String getStringOne() {
		return strings[1];
	}
	
	@NotNull
	public static String getStringSix() {
		return strings[6];
	}
	
	public static String getStringTen() {
		return strings[10];
	}
	
	/**
	 * The result depends on both the category kind and whether FileUtil.getFlags() returns null.
	 * With null, each listed kind returns its own pattern; with a non-null array, every kind from
	 * Subscriptions to PlanningImports falls through to TagElements and ends with its pattern.
	 * Example: Subscriptions with null gives true for 3, 5, 6, 7 and 11 and false for the other
	 * eight; with non-null it gives false for 1 and 8 and true for the rest.
	 */
	public static ConfigStore createFlagSet(Category2 category) {
		// Only whether this array is null is used below; it decides whether each case returns or
		// drops into the next case.
		int[] dump = FileUtil.getFlags();
		ConfigStore flagSet = new ConfigStore();
		// This all-true baseline is what NULL, default, and PlanningImports with a null array
		// return unchanged.
		flagSet.set(Integer.valueOf(1), Boolean.valueOf(true));
		flagSet.set(Integer.valueOf(2), Boolean.valueOf(true));
		flagSet.set(Integer.valueOf(3), Boolean.valueOf(true));
		flagSet.set(Integer.valueOf(4), Boolean.valueOf(true));
		flagSet.set(Integer.valueOf(5), Boolean.valueOf(true));
		flagSet.set(Integer.valueOf(6), Boolean.valueOf(true));
		flagSet.set(Integer.valueOf(7), Boolean.valueOf(true));
		flagSet.set(Integer.valueOf(8), Boolean.valueOf(true));
		flagSet.set(Integer.valueOf(9), Boolean.valueOf(true));
		flagSet.set(Integer.valueOf(10), Boolean.valueOf(true));
		flagSet.set(Integer.valueOf(11), Boolean.valueOf(true));
		flagSet.set(Integer.valueOf(12), Boolean.valueOf(true));
		flagSet.set(Integer.valueOf(13), Boolean.valueOf(true));
		// cases fall through to the next one while dump is non-null
		switch (category.getKind()) {
			case NULL:
				return flagSet;
			case Subscriptions:
				flagSet.set(Integer.valueOf(1), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(2), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(3), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(4), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(5), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(6), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(7), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(8), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(9), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(10), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(11), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(12), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(13), Boolean.valueOf(false));
				// This null test is the only thing that stops the fall-through; without the
				// return, the next case overwrites all 13 flags.
				if (dump == null) {
					return flagSet;
				}
			// Same as Subscriptions except flag 13 ends true.
			case ImportedFiles:
				flagSet.set(Integer.valueOf(1), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(2), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(3), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(4), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(5), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(6), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(7), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(8), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(9), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(10), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(11), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(12), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(13), Boolean.valueOf(true));
				if (dump == null) {
					return flagSet;
				}
			// With a null array only flags 4, 6 and 8 end true.
			case trashBasket:
				flagSet.set(Integer.valueOf(1), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(2), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(3), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(4), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(5), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(6), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(7), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(8), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(9), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(10), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(11), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(12), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(13), Boolean.valueOf(false));
				if (dump == null) {
					return flagSet;
				}
			// With a null array flags 4, 5, 7, 8, 9 and 11 end true.
			case ViewportObjects:
				flagSet.set(Integer.valueOf(1), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(2), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(3), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(4), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(5), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(6), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(7), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(8), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(9), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(10), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(11), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(12), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(13), Boolean.valueOf(false));
				if (dump == null) {
					return flagSet;
				}
			// With a null array every flag ends false.
			case AutoloadFiles:
				flagSet.set(Integer.valueOf(1), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(2), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(3), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(4), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(5), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(6), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(7), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(8), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(9), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(10), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(11), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(12), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(13), Boolean.valueOf(false));
				if (dump == null) {
					return flagSet;
				}
			// With a null array only flags 1, 4 and 8 end false.
			case DacElements:
				flagSet.set(Integer.valueOf(1), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(2), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(3), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(4), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(5), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(6), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(7), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(8), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(9), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(10), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(11), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(12), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(13), Boolean.valueOf(true));
				if (dump == null) {
					return flagSet;
				}
			// With a null array only flag 5 ends true.
			case ConnectedImports:
				flagSet.set(Integer.valueOf(1), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(2), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(3), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(4), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(5), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(6), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(7), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(8), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(9), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(10), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(11), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(12), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(13), Boolean.valueOf(false));
				if (dump == null) {
					return flagSet;
				}
			// Like AutoloadFiles, every flag ends false when the array is null.
			case ValidationProcess:
				flagSet.set(Integer.valueOf(1), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(2), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(3), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(4), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(5), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(6), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(7), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(8), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(9), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(10), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(11), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(12), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(13), Boolean.valueOf(false));
				if (dump == null) {
					return flagSet;
				}
			// Sets no flags itself: with a null array it returns the all-true baseline, otherwise
			// it falls into TagElements.
			case PlanningImports:
				if (dump == null) {
					return flagSet;
				}
			// Last stop of every fall-through chain; it always returns, so its pattern of false
			// for 1 and 8 and true for the rest wins whenever the array is non-null.
			case TagElements:
				flagSet.set(Integer.valueOf(1), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(2), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(3), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(4), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(5), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(6), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(7), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(8), Boolean.valueOf(false));
				flagSet.set(Integer.valueOf(9), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(10), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(11), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(12), Boolean.valueOf(true));
				flagSet.set(Integer.valueOf(13), Boolean.valueOf(true));
				return flagSet;
			// Any kind not listed keeps the all-true baseline whatever the array holds.
			default:
				return flagSet;
		}
	}
}
