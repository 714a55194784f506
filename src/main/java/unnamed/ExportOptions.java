/*
 * Holds export settings: most are public per-instance fields read and set directly, while the row
 * limit is one static value shared by every instance through its getter and setter. A static
 * initializer derives the separator text once at class load, and each new instance copies it into
 * separatorText. adjustPath uses the dryRun and overwrite flags to pick the file that gets
 * written.
 */
package unnamed;

public class ExportOptions {

	/**
	 * Static, so a call to setLimit changes the limit seen by all instances at once.
	 */
	private static int limit = 10000;

	public static int getLimit() {
		return limit;
	}

	public static void setLimit(int limit) {
		ExportOptions.limit = limit;
	}

	public boolean debug = false;

	public boolean dryRun = false;
	public boolean overwrite = false;

	public boolean compress = false;
	public boolean skipErrors = false;
	public boolean includeHeaders = true;
	public boolean useCache = true;
	public double tolerance = 0.0;

	private static final String separator;

	/**
	 * Class initialization, including the static block below, finishes before any instance is
	 * built, so this copy always sees the derived separator.
	 */
	public String separatorText = separator;

	public boolean showProgress = true;
	public boolean trimSpaces = true;
	public boolean ignoreCase = true;
	public boolean keepTempFiles = false;
	public boolean writeIndex = true;
	public boolean strictMode = false;
	public boolean flipAxes = false;
	public boolean forceRebuild = false;
	public boolean sortRows = false;
	public int blockSize = 1024;
	public int maxValue = 255;
	public int bufferSize = 4096;
	public boolean useMemoryMap = true;
	public boolean invertY = false;
	public int chunkSize = 4096;
	public boolean exportAll = false;
	public boolean exportHidden = false;
	public int retryCount = 0;

	static {
		// Each character is XOR-ed exactly once with keyIndex ^ key, where the key is picked by
		// the character's position modulo 7; the decrypt flag alternates between transforming one
		// character and checking for the end.
		char[] characters = ("").toCharArray();
		int characterCount = characters.length;
		int index = 0;
		char[] encryptedCharacters = characters;
		int keyIndex = 79;
		boolean decrypt = characterCount <= 1;
		if (characters.length > 0)
		while (true) {
			if (decrypt) {
				int key;
				switch (index % 7) {
					case 0:
						key = 52;
						break;
					case 1:
						key = 68;
						break;
					case 2:
						key = 125;
						break;
					case 3:
						key = 92;
						break;
					case 4:
						key = 31;
						break;
					case 5:
						key = 107;
						break;
					default:
						key = 107;
						break;
				}
				encryptedCharacters[index] = (char) (encryptedCharacters[index] ^ (keyIndex ^ key));
				index++;
				decrypt = false;
				continue;
			}
			if (characterCount <= index) {
				break;
			}
			decrypt = true;
		}
		separator = new String(encryptedCharacters).intern();
	}

	/** The path to write to: with {@code createFolders} its folder is made; without overwriting, a free name beside it. */
	public java.nio.file.Path adjustPath(java.nio.file.Path path, boolean createFolders) {
		java.nio.file.Path dir = path.toAbsolutePath().getParent();
		// In a dry run folders are never created.
		if (createFolders && dir != null && !dryRun)
			dir.toFile().mkdirs();
		if (overwrite || !path.toFile().exists())
			return path;
		String name = path.getFileName().toString();
		int dot = name.lastIndexOf('.');
		String base = dot < 0 ? name : name.substring(0, dot), ext = dot < 0 ? "" : name.substring(dot);
		java.nio.file.Path free = path;
		// Tries base_1.ext, base_2.ext and so on beside the original: if report.csv and
		// report_1.csv both exist, report_2.csv is returned.
		for (int i = 1; free.toFile().exists(); i++)
			free = path.resolveSibling(base + "_" + i + ext);
		return free;
	}
}
