package unnamed;

import java.util.Arrays;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance of this class represents the result of a check for correctness of
 * the name list of some file type.
 */
public class FileListCheck implements CheckResult {
	private Category kind = Category.FILECHECK_HEADER;
	private String name;
	private int line;
	private String[] names = null;

	private final static String errorFormat;

	static {
		// xor-decode the message with a key and a rotating mask
		char[] blob = "".toCharArray();
		int[] mask = { 72, 100, 109, 53, 83, 49, 30 };
		int z = 0;
		if (blob.length > 0)
		do {
			blob[z] ^= 122 ^ mask[z % 7];
			z++;
		} while (z < blob.length);
		errorFormat = new String(blob).intern();
	}

	/**
	 * Checks if the names stored in <code>names</code> comply with the list
	 * names for the given file type.
	 */
	public FileListCheck(String name, int index, String[] names) {
		this.name = name;
		this.line = index;
		this.names = names;
	}

	@Override
	public Category getCategory() {
		return kind;
	}

	@Override
	public boolean isHidden() {

		String[] values = names;

		// ensure length requirement
		if (values.length != ExpectedFile.values().length) {
			boolean extra = namesMatchKinds(values);

			if (!extra) {
				return false;
			}
		}

		// ensure name permutation requirement
		for (int i = 0; i < values.length; i++) {
			// try mapping the current name to its corresponding kind
			try {
				ExpectedFile kind = ExpectedFile.valueOf(values[i]);
				if (kind == null)
					return false;
				// if the mapped kind's ordinal number is different
				// from the current file's index, the order is incorrect
				if (kind.ordinal() != i)
					return false;
			}
			// this is triggered if the current name has no
			// corresponding kind, in other words if the name is wrong
			catch (Exception ex) {
				Log.LOGGER.error(errorFormat, values[i]);
				return false;
			}
		}
		// no error detected
		return true;
	}

	// return true if every expected name occurs in values;
	// the path entry may be missing
	private boolean namesMatchKinds(String[] values) {

		// get string-representation of all names
		String content = Arrays.toString(values);

		for (ExpectedFile kind : ExpectedFile.values()) {

			// check if kind name is contained in stringified name list
			if (!content.contains(kind.name())) {

				// a missing path entry is tolerated
				if (ExpectedFile.path.name().equals(kind.name())) {
					continue;
				}

				return false;
			}
		}
		return true;
	}

	@Override
	public Map<String, EventListener> getListeners() {
		// this check does not report listener errors
		return new HashMap<String, EventListener>();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getIndex() {
		return line;
	}
}
