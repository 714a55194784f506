/*
 * Deprecated ContextKey that logs a debug message around its key on each construction. The static
 * block decodes two message fragments into an array before any constructor can read them.
 */
package unnamed;

@Deprecated
public class LegacyMessage extends ContextKey
{

	private static final String[] messages;

	static {
		String[] decoded = new String[2];
		// Pre-filling keeps any slot the decoder does not reach from being null when concatenated
		// in the constructor.
		java.util.Arrays.fill(decoded, "");
		decode(decoded, "", '\u001d', 96);
		messages = decoded;
	}

	/**
	 * Decodes length-prefixed chunks, each character masked with the key and a seven-step table.
	 */
	private static void decode(String[] target, String data, char firstLength, int key)
	{
		if (data.isEmpty()) {
			return;
		}
		int[] table = { 27, 101, 41, 70, 102, 27, 84 };
		int length = data.length();
		int chunkLength = firstLength;
		int position = -1;
		int count = 0;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ table[index % 7]));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= length) {
				return;
			}
			// Each later chunk's length is the character just after the previous chunk; the
			// pre-increment above then steps past that length character.
			chunkLength = data.charAt(position);
		}
	}

	public LegacyMessage(String key)
	{
		super(key);
		Log.LOGGER.debug(messages[1] + key + messages[0]);
	}

}
