package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class BuildInfo {
	public static final String versionTag;
	public static final String buildId;
	public static final Path dataPath;
	private static final String keyPrefix;
	
	public static final boolean enabled = true;
	
	
	private static final String defaultText = "";
	private static String buildDate;
	private static String versionLabel;
	private static String manifestDetails;
	
	// Decoded string table
	private static final String[] stringTable;

	static {
		String[] table = new String[33];
		int count = 0;
		// Two encoded blobs; every entry after the first is preceded by its length
		String buildIfo = "";
		int bi = buildIfo.length();
		char strlen = '\u0005';
		int strlenPos = -1;
		int key = 5;
		boolean lastBlob = false;
		
		java.util.Arrays.fill(table, "");
		if (buildIfo.length() > 0)
		while (true) {
			strlenPos++;
			String xorString = buildIfo.substring(strlenPos, strlenPos + strlen);
			char[] chars = xorString.toCharArray();
			
			int i = 0;
			do {
				int mask = switch (i % 7) {
					case 0 -> 48;
					case 1 -> 97;
					case 2 -> 18;
					case 3 -> 45;
					case 4 -> 98;
					case 5 -> 51;
					default -> 50;
				};
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			
			String construct = new String(chars).intern();
			table[count++] = construct;
			
			strlenPos += strlen;
			if (strlenPos < bi) {
				// Length of the next entry
				strlen = buildIfo.charAt(strlenPos);
				continue;
			}
			if (lastBlob) {
				break;
			}
			buildIfo = "";
			bi = buildIfo.length();
			strlen = '$';
			strlenPos = -1;
			key = 66;
			lastBlob = true;
		}
		stringTable = table;
		
		keyPrefix = stringTable[32];
		buildId = stringTable[12];
		versionTag = new StringBuilder(stringTable[19]).append(LengthUnit.UNIT_LENGTH_MM.getTag()).toString();
		dataPath = Paths.get(stringTable[16], versionTag);
		buildDate = stringTable[20];
		versionLabel = stringTable[25];
	}
	
	private BuildInfo() { }
	
	public static String getManifestDetails() {
		return manifestDetails;
	}
	
	public static String getProductName() {
		return stringTable[1];
	}
	
	public static String getSuffix() {
		return defaultText;
	}
	
	public static String getBuildDate() {
		return buildDate;
	}
	
	public static String getVersionLabel() {
		return versionLabel;
	}

	public static String getName() {
		return getProductName();
	}

	public static String getVersion() {
		return getVersionLabel();
	}

	public static String getBuildId() {
		return buildId;
	}
	
	public static void readManifest(Manifest mf) {
		boolean prod = LicenseHandler.isProduction();
		System.out.println(stringTable[31]);
		
		Attributes major = mf.getEntries().get(stringTable[15]);
		String majorVer = stringTable[26];
		String minorVer = defaultText;
		String buildNumber = null;
		if (major != null) {
			List<String> lines = new ArrayList<>(major.size());
			for (Map.Entry<Object, Object> entry : major.entrySet()) {
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				lines.add(key + stringTable[4] + value);
				// Without the flag, each match also fills the values listed after it
				if (key.equals(stringTable[28])) {
					buildDate = value;
					if (prod) continue;
					minorVer = value;
					majorVer = value;
					buildNumber = value;
				} else if (key.equals(stringTable[11])) {
					minorVer = value;
					if (prod) continue;
					majorVer = value;
					buildNumber = value;
				} else if (key.equals(stringTable[23])) {
					majorVer = value;
					if (prod) continue;
					buildNumber = value;
				} else if (key.equals(stringTable[2])) {
					buildNumber = value;
				}
			}
			lines.sort((x, y) -> x.compareTo(y));
			manifestDetails = String.join("\n", lines);
			versionLabel = String.format(stringTable[0], majorVer, minorVer);
		}
		if (buildNumber != null && !buildNumber.equals(defaultText)) {
			versionLabel = String.format(stringTable[6], versionLabel, buildNumber);
		}
	}
	
	public static void applyProperties(Properties version, Properties projPom, Properties gitProps) {
		int major = Integer.parseInt(projPom.getProperty(stringTable[24], defaultText));
		int minor = Integer.parseInt(projPom.getProperty(stringTable[9], defaultText));
		int patch = Integer.parseInt(projPom.getProperty(stringTable[5], defaultText));
		int build = Integer.parseInt(gitProps.getProperty(stringTable[27], defaultText));
		String development = projPom.getProperty(stringTable[14], defaultText);

		versionLabel = String.format(stringTable[10], major, minor, patch, build);

		if (development != null && !development.equals(defaultText))
			versionLabel = String.format(stringTable[29], versionLabel, development);
		buildDate = new SimpleDateFormat(stringTable[8]).format(new Date());
		versionLabel += stringTable[21];
	}

}
