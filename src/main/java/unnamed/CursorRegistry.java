package unnamed;

import java.awt.Cursor;
import java.awt.Point;

public class CursorRegistry {

	protected static final String[] names;
	public static String defaultName;

	private ConfigStore entries = new ConfigStore();
	private AppContext3 owner = null;
	private CursorSpec fallback = null;
	static {
		// Decode the string table
		String[] decoded = new String[13];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunk = '\u0007';
		int pos = -1;
		int key = 82;
		boolean secondBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunk).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 28;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 106;
					break;
				case 3:
					mask = 23;
					break;
				case 4:
					mask = 28;
					break;
				case 5:
					mask = 1;
					break;
				default:
					mask = 57;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunk) < length) {
				chunk = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			data = "";
			length = data.length();
			chunk = '\u001c';
			pos = -1;
			key = 111;
		}
		keys = decoded;
		names = new String[] { decoded[11], decoded[1], decoded[6], decoded[2], decoded[7], decoded[10], decoded[12],
				decoded[8], decoded[3] };
		defaultName = decoded[5];
	}

	public CursorRegistry(AppContext3 owner) {
		this.owner = owner;
		this.loadEntries();
	}

	private void loadEntries() {
		if (this.owner == null) {
			return;
		}

		// Parse the cursor definitions
		String imageName = null;

		Point hotSpot = new Point(16, 16);
		String hotSpotString = null;
		for (String name : CursorRegistry.names) {
			String[] lines = name.split("");
			imageName = null;
			hotSpotString = null;
			for (String line : lines) {
				String[] tokens = line.replace("\t", "").trim().split("");
				String token = tokens[0].replace("\t", "").trim();
				if (token.equals(CursorRegistry.keys[9])) {
					imageName = tokens[1].replace("\t", "").trim();
				} else if (token.equals(CursorRegistry.keys[0])) {
					hotSpotString = tokens[1].replace("\t", "").trim();
				}
			}

			if (imageName == null) {
				continue;
			}

			Point spot = hotSpot;
			if (hotSpotString != null) {
				String[] hotspotPoint = hotSpotString.split(" ");
				spot = new Point(Integer.parseInt(hotspotPoint[0]), Integer.parseInt(hotspotPoint[1]));
			}

			CursorSpec spec = new CursorSpec(this.owner.loadImage(imageName), spot, imageName);
			this.entries.set(spec.getLabel(), spec);
		}

		// Fetch Default cursor
		this.fallback = this.getEntry(CursorRegistry.defaultName);

	}

	public String nameForCursor(Cursor cursor) {
		String ret = CursorRegistry.keys[4];
		for (int i = 0; i < this.entries.size(); i++) {
			String key = (String) this.entries.keyAt(i);
			CursorSpec cs = (CursorSpec) this.entries.get(key);
			if (cs.getCursor() == cursor) {
				return cs.getLabel();
			}
		}
		return ret;
	}

	public CursorSpec getEntry(String label) {
		CursorSpec ret = null;
		if (!this.entries.contains(label))
			ret = fallback;
		else
			ret = (CursorSpec) this.entries.get(label);
		if (ret == null)
			return CursorSpec.instance;
		return ret;
	}

	private static final String[] keys;
}
