/*
 * Holds a layout's node colours, float values and bounding box. Callers replace these through
 * setData and setBounds and read them through plain getters. Either setter can log a fixed debug
 * message from the static strings table when its logging flag is true, and setBounds may also
 * reset ProjectFile's string table depending on Counter's flag.
 */
package unnamed;

import app.math.Color3f2;

public class LayoutState {
	private Color3f2[] nodes = null;
	private float[] values = null;
	private float x;
	private float y;
	private float width;
	private float height;
	private static final String[] strings;

	static {
		// Builds the two-slot strings table once, before any instance exists; every slot is
		// pre-filled, and the chunked loop runs only when the encoded source is non-empty.
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '<';
		int offset = -1;
		java.util.Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 106;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 78;
					break;
				case 3:
					mask = 19;
					break;
				case 4:
					mask = 15;
					break;
				case 5:
					mask = 96;
					break;
				default:
					mask = 87;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (14 ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			// The char at each chunk's end offset gives the next chunk's length, and the loop
			// stops once the offset reaches the end of the source.
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	public Color3f2[] getNodes() {
		return nodes;
	}

	public float[] getValues() {
		return values;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setData(Color3f2[] nodes, float[] values, boolean logging) {
		this.nodes = nodes;
		this.values = values;
		// Logging is opt-in per call, so a bulk update can skip the debug message.
		if (logging) {
			Log.LOGGER.debug(strings[1]);
		}
	}

	public void setBounds(float x, float y, float width, float height, boolean logging) {
		this.x = x;
		this.y = y;
		ProjectFile.getStringTable();
		this.width = width;
		this.height = height;
		if (logging) {
			Log.LOGGER.debug(strings[0]);
		}
		// A nonzero Counter flag makes every setBounds call replace ProjectFile's string table
		// with a fresh three-slot array.
		if (Counter.getFlag() != 0) {
			ProjectFile.setStringTable(new String[3]);
		}
	}
}
