package unnamed;

import java.util.ArrayList;

public class GameConfig {
	public static final int  TYPE_NONE              = 0;
	public static final int  TYPE_SINGLE            = 1;
	public static final int  TYPE_DOUBLE            = 2;
	public static final int  TYPE_TRIPLE            = 3;
	public static final int  TYPE_QUAD              = 4;

	public static final int  DEFAULT_COUNT          = 18;

	public static float      scale;
	public static double     threshold; 
	public static double     decay;
	public static double     rate;
	public static double     ratio;
	public static boolean    enabled;
	public static String[]   tags;

	public static ConfigStore userConfig;
	public static ConfigStore baseConfig;

	public static void load(ConfigStore layer) {
		baseConfig = layer;

		if ( baseConfig.contains(keyTable[5]) ) {
			if ( userConfig == null ) {
				userConfig = new ConfigStore();
			}

			userConfig.set(keyTable[10], ((String) baseConfig.get(keyTable[4])).split(""));
		}

		if ( baseConfig.contains(keyTable[24]) ) {
			if ( userConfig == null ) {
				userConfig = new ConfigStore();
			}

			userConfig.parse2(((String) baseConfig.get(keyTable[31])));
		}

		if ( baseConfig.contains(keyTable[36]) ) {
			if ( userConfig == null ) {
				userConfig = new ConfigStore();
			}

			String style = (String) baseConfig.get(keyTable[15]);
			if ( style != null ) {
				ArrayList<ConfigStore> result = MarkupParser.parseDocumentList(style);
				userConfig.set(keyTable[0], result);
			}
		}

		if ( baseConfig.contains(keyTable[21]) ) {
			ConfigStore config = MarkupParser.parseDocument((String) baseConfig.get(keyTable[17])); 
			userConfig.set(keyTable[25], config);
		}

		if ( baseConfig.contains(keyTable[29]) ) {
			userConfig.set((Object) keyTable[20], (Object) (String) baseConfig.get(keyTable[3]));
		}

		if ( baseConfig.contains(keyTable[22]) ) {
			tags = ((String) baseConfig.get(keyTable[27])).split("");
		}

		if ( baseConfig.contains(keyTable[7]) ) {
			scale = (float) ((double) baseConfig.get(keyTable[30]));
		}

		if ( baseConfig.contains(keyTable[1]) ) {
			threshold = (double) baseConfig.get(keyTable[34]);
		}

		if ( baseConfig.contains(keyTable[26]) ) {
			decay = (double) baseConfig.get(keyTable[32]);
		}

		if ( baseConfig.contains(keyTable[8]) ) {
			rate = (double) baseConfig.get(keyTable[18]);
		}

		if ( baseConfig.contains(keyTable[16]) ) {
			ratio = (double) baseConfig.get(keyTable[11]);
		}

		enabled = baseConfig.getBoolean(keyTable[33], true);
	}

	public static String[] getNames() {
		if ( userConfig == null ) {
			return null;
		}

		return (String[]) userConfig.get(keyTable[2]);
	}

	public static int getMaxCount() {
		if ( userConfig == null ) {
			return DEFAULT_COUNT;
		}
		else if ( userConfig.contains(keyTable[35]) ) {
			return Integer.parseInt((String) userConfig.get(keyTable[6]));
		}

		return DEFAULT_COUNT;
	}

	public static boolean isAllowed() {
		if ( userConfig == null ) {
			return true;
		}
		else if ( userConfig.contains(keyTable[13]) ) {
			String value = (String) userConfig.get(keyTable[12]);
			if ( value.equalsIgnoreCase(keyTable[9]) ) {
				return false;
			}
		}

		return true;
	}

	public static String getLabel() {
		if ( userConfig == null ) {
			return null;
		}

		return (String) userConfig.get(keyTable[19]);
	}

	public static String getSource() {
		if ( userConfig == null ) {
			return null;
		}

		return (String) userConfig.get(keyTable[28]);
	}

	public static ArrayList<ConfigStore> getEntries() {
		if ( userConfig == null ) {
			return null;
		}

		return (ArrayList<ConfigStore>) userConfig.get(keyTable[14]);
	}

	public static ConfigStore getSection() {
		if ( userConfig == null ) {
			return null;
		}

		return (ConfigStore) userConfig.get(keyTable[23]);
	}

	static {
		String[] decoded = new String[37];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u000e';
		int position = -1;
		int key = 72;
		boolean lastBlock = false;

		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while ( true ) {
			// each length-prefixed part is XOR-masked with the block key and a 7-entry cycle
			char[] chars = packed.substring(++position, position + partLength).toCharArray();
			int index = 0;

			do {
				int mask;
				switch ( index % 7 ) {
				case 0:
					mask = 50;
				break;

				case 1:
					mask = 58;
				break;

				case 2:
					mask = 10;
				break;

				case 3:
					mask = 85;
				break;

				case 4:
					mask = 58;
				break;

				case 5:
					mask = 86;
				break;

				default:
					mask = 81;
				break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while ( index < chars.length );

			decoded[count++] = new String(chars).intern();

			if ( (position += partLength) < packedLength ) {
				partLength = packed.charAt(position);
				continue;
			}

			if ( lastBlock ) {
				break;
			}

			packed       = "";
			packedLength = "".length();
			partLength   = '\t';
			position     = -1;
			key          = 67;
			lastBlock    = true;
		}

		keyTable = decoded;
		scale = 0.02f;
		threshold = 0.01;
		decay = 0.1;
		rate = 0.2;
		ratio = 0.5;
		enabled = true;
		baseConfig = new ConfigStore();
	}

	private static final String[] keyTable;
}
