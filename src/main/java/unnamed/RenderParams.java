/*
 * Holds render bounds, margins and a row and column count. setParam fills them by name, and
 * toString and toText format them back. The names and format patterns come from the keys table,
 * which is built when the class loads.
 */
package unnamed;

class RenderParams {
	double left;
	double right;
	double top;
	double bottom;
	double marginLeft;
	double marginRight;
	double marginTop;
	int rows;
	int columns;

	/**
	 * Compares varName with keys entries in a fixed order and sets the first field that matches.
	 * Unmatched names are ignored. rows and columns are truncated by intValue, so 2.7 becomes 2.
	 */
	public void setParam(final String varName, final Number value) {
		if(varName.equals(keys[6])) {
			this.left = value.doubleValue();
		} else if(varName.equals(keys[8])) {
			this.right = value.doubleValue();
		} else if(varName.equals(keys[4])) {
			this.top = value.doubleValue();
		} else if(varName.equals(keys[3])) {
			this.bottom = value.doubleValue();
		} else if(varName.equals(keys[5])) {
			this.marginLeft = value.doubleValue();
		} else if(varName.equals(keys[9])) {
			this.marginRight = value.doubleValue();
		} else if(varName.equals(keys[1])) {
			this.marginTop = value.doubleValue();
		} else if(varName.equals(keys[2])) {
			this.rows = value.intValue();
		} else if(varName.equals(keys[10])) {
			this.columns = value.intValue();
		}
	}

	@Override
	public String toString() {
		return String.format(keys[0], columns, rows, bottom);
	}

	/**
	 * The margins are cast to int, truncating toward zero: 3.9 becomes 3 and -1.5 becomes -1.
	 */
	public String toText() {
		return String.format(keys[7],
	               left, right, top, bottom,
	               (int)marginLeft, (int)marginRight, (int)marginTop)
	               .replace("","");
	}

	private static final String[] keys;

	static {
		// Filling with "" keeps unfilled slots non-null. The second unpack call continues at the
		// count returned by the first.
		final String[] decoded = new String[11];
		java.util.Arrays.fill(decoded, "");
		final int count = unpack(decoded, 0, "", (char) 18, 51);
		unpack(decoded, count, "", '\n', 39);
		keys = decoded;
	}

	/**
	 * Unpacks the length-prefixed, masked entries of {@code packed} into {@code target}
	 * starting at {@code count}, and returns the new count.
	 */
	private static int unpack(final String[] target, int count, final String packed, char chunkLength, final int key) {
		if(packed.isEmpty()) {
			return count;
		}
		// Each character is XORed with key and a mask value that repeats every 7 characters. The
		// first entry's length is passed in, and each later length is the character just after the
		// previous entry.
		final int[] mask = {25, 30, 83, 87, 41, 35, 95};
		int pos = 0;
		while(true) {
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ mask[index % 7];
				index++;
			} while(index < chars.length);
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
	}
}
