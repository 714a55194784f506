/*
 * Holds text kept in memory, taken once from an inline AssetRef whose content is a String. Nothing
 * can be loaded again: loadValue throws, refresh reports false and clearCache leaves the value in
 * place. The text set in the constructor therefore stays as the value. Size, equality and the
 * locator all come from that text.
 */
package app.image;

import java.io.IOException;
import java.util.Objects;

import unnamed.Log;

class RamStringResource extends StringResource {

	public RamStringResource(AssetRef imageResource, ResourceCache cache) {
		super(cache);
		// Only inline references that carry a String are accepted; anything else is rejected with
		// IllegalArgumentException before any value is set.
		if (imageResource.isInline()
				&& (imageResource.content instanceof String)) {
			super.setValue((String) imageResource.content);
		} else {
			throw new IllegalArgumentException(messages[5]);
		}
	}

	/**
	 * A change notice with flag true only logs a warning; the held text stays as it is.
	 */
	@Override public synchronized void warnOnChange(boolean flag) {
		if (flag) {
			Log.LOGGER.warn(messages[2]);
		}
	}

	@Override
	public Type getType() {
		return Type.RAM;
	}

	@Override protected <R> boolean isSameAs(Buffer2<R> other) {
		if (!(other instanceof RamStringResource))
			return false;
		if (!Objects.equals(getValue(), ((RamStringResource) other).getValue()))
			return false;
		return true;
	}

	@Override public long getSize(boolean with_decode) {
		// Counts bytes in the platform default charset, not characters, so the result can differ
		// from textLength; a null value gives 0.
		return (getValue() != null) ? getValue().getBytes().length : 0;
	}

	@Override
	public String toString() {
		return (new StringBuilder(messages[4]).append(super.toString())
				.append((getValue() != null) ? messages[0].concat(getValue()) : messages[3]))
				.toString();
	}
	
	@Override protected String loadValue() throws IOException {
		throw new UnsupportedOperationException(messages[1]);
	}
	
	/**
	 * Left empty so the in-memory text, which cannot be reloaded, survives a cache clear.
	 */
	@Override void clearCache() {}
	
	@Override public boolean refresh(boolean validate) {
		return false;
	}

	@Override public int textLength() {
		return getValue().length();
	}

	@Override public AssetRef getLocator() {
		// Builds a new inline reference from the current text.
		return new AssetRef(getValue());
	}

	private static final String[] messages;

	static {
		final String[] msg = new String[6];
		int msg_index = 0;
		String text = "";
		int text_length = text.length();
		int char_seg = 12;
		int i = -1;
		int key = 36;
		boolean second_text = false;
		java.util.Arrays.fill(msg, "");
		if (text.length() > 0)
		while (true) {
			i++;
			char[] seg_chars = text.substring(i, i + char_seg).toCharArray();
			int j = 0;
			// Each character is XORed with the key and a seven-step pattern
			do {
				int step;
				switch (j % 7) {
				case 0: step = 50; break;
				case 1: step = 54; break;
				case 2: step = 52; break;
				case 3: step = 2; break;
				case 4: step = 46; break;
				case 5: step = 21; break;
				default: step = 32; break;
				}
				seg_chars[j] = (char) (seg_chars[j] ^ (key ^ step));
				j++;
			} while (j < seg_chars.length);
			msg[msg_index++] = new String(seg_chars).intern();
			if ((i += char_seg) < text_length) {
				// The length of the next segment is stored in front of it
				char_seg = text.charAt(i);
			} else if (!second_text) {
				text = "";
				text_length = text.length();
				char_seg = 23;
				i = -1;
				key = 121;
				second_text = true;
			} else {
				break;
			}
		}
		messages = msg;
	}
}
