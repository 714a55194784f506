/*
 * Describes one file as a page source whose metadata comes from an archive index that is opened
 * when the entry is built. getMetadata looks up the entry's key in that index. buildName combines
 * the id, the region and survey values from that metadata, and a padded number into a name.
 * formatNumber supplies the number part, prefixed by a static text derived at class load.
 */
package unnamed;

import java.io.File;

public class FileEntry extends PageSource {

	private String lookupKey;
	private File file;
	private ArchiveContext fileIndex;
	private static final String numberPrefix;

	public FileEntry(FileTable owner, File file, String lookupKey, String name, int numberPad, boolean useCache3D) {
		super(owner, file, ColorMode.E57RGBBW, name, numberPad, -1, "");

		this.lookupKey = lookupKey;
		this.file = file;
		// Opened once here and reused by every getMetadata call.
		this.fileIndex = ArchiveContext.open(this.file, useCache3D);
	}

	/** The entry of a single file that belongs to no table, looked up by its name. */
	public FileEntry(File file) {
		this(null, file, file.getName(), file.getName(), 0, false);
	}

	public TileSpec getMetadata() {
		return fileIndex.lookup(lookupKey);
	}

	/**
	 * Joins the selected name parts with underscores; a non-zero mode cuts the result at the tag.
	 */
	public String buildName(int number, boolean useIds, boolean regionOnly, boolean surveyOnly, boolean includeNumber,
			int mode, String tag) {
		String value = "";
		int[] flags = PageSource.flags();
		String regionLabel = "_";
		String surveyLabel = "_";
		String numberLabel = "_";
		// Region and survey parts are added only when the entry's kind equals
		// ExportUtils.UNIT_ENERGY_J; otherwise the metadata is never read.
		if (ExportUtils.UNIT_ENERGY_J.equals(getKind())) {
			TileSpec metadata = getMetadata();
			if (regionOnly) {
				regionLabel = (regionLabel + metadata.getSourceKey());
			}
			if (surveyOnly) {
				surveyLabel = (surveyLabel + metadata.getSourceType());
			}
		}
		if (useIds) {
			value = getId();
		}
		if (includeNumber) {
			numberLabel = (numberLabel + formatNumber(number));
		}
		// Each part starts as a bare underscore and is cleared if nothing was appended to it, so
		// unused parts leave no separator; the one leading underscore is then stripped.
		if (value.equals("_")) {
			value = "";
		}
		if (regionLabel.equals("_")) {
			regionLabel = "";
		}
		if (surveyLabel.equals("_")) {
			surveyLabel = "";
		}
		if (numberLabel.equals("_")) {
			numberLabel = "";
		}
		String regionTag = value + regionLabel + surveyLabel + numberLabel;
		if (regionTag.startsWith("_")) {
			regionTag = regionTag.substring(1);
		}
		if (mode == 0) {
			return regionTag;
		}
		// With the name A7_R2_S1 and the tag R2 at index 3, a positive mode keeps A7, dropping the
		// tag and the character before it. A negative mode keeps _S1 when flags is non-null. If
		// the tag is absent, the name is returned unchanged.
		int idx1 = regionTag.indexOf(tag);
		int length = tag.length();
		boolean found = idx1 > -1;
		int i = mode;
		while (true) {
			if (found) {
				if (i < 0) {
					regionTag = regionTag.substring(idx1 + length);
					if (flags != null) {
						break;
					}
				}
				regionTag = regionTag.substring(0, idx1 - 1);
				break;
			}
			break;
		}
		return regionTag;
	}

	public String formatNumber(int index) {
		String numberStr = String.valueOf(index);
		// Pads the number to at least three digits: 5 becomes 005, 42 becomes 042, and 1234 stays
		// 1234.
		String zeroPadding = new String(new char[Math.max(0, 3 - numberStr.length())]);
		String paddedNumber = new StringBuilder(zeroPadding.replace('\0', '0')).append(numberStr).toString();
		return new StringBuilder(numberPrefix).append(paddedNumber).toString();
	}

	static {
		// Uses the same per-position XOR scheme as ExportOptions, with its own key table.
		char[] characters = "".toCharArray();
		int characterCount = characters.length;
		int index = 0;
		char[] encryptedCharacters = characters;
		int keyIndex = 31;
		boolean decrypt = characterCount <= 1;
		if (characters.length > 0)
		while (true) {
			if (decrypt) {
				int key;
				switch (index % 7) {
					case 0:
						key = 59;
						break;
					case 1:
						key = 116;
						break;
					case 2:
						key = 32;
						break;
					case 3:
						key = 85;
						break;
					case 4:
						key = 16;
						break;
					case 5:
						key = 10;
						break;
					default:
						key = 118;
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
		numberPrefix = new String(encryptedCharacters).intern();
	}
}
