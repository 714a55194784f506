/*
 * Looks up a named resource on the system class path first and falls back when it is absent there.
 * On that fallback, findResource builds a URL from two stored parts, with the name as the file
 * part. openResource instead opens the name as a file path.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ResourceLookup {

	public static URL findResource(String name) throws IOException {
		URL url = ClassLoader.getSystemResource(name);

		// The URL constructor below throws MalformedURLException, a kind of IOException, when the
		// protocol is unknown.
		if (url == null) {
			// not on the class path: build the URL from protocol, host and the name
			url = new URL(urlParts[1], urlParts[0], name);
		}

		return url;
	}
	
	public static InputStream openResource(String name) throws IOException {
		InputStream stream = ClassLoader.getSystemResourceAsStream(name);

		if (stream == null) {
			// A relative name resolves against the working directory, and a missing file throws
			// FileNotFoundException.
			return new FileInputStream(name);
		}

		return stream;
	}

private static final String[] urlParts;
	
	static {
		// Decodes two parts, the first nine chars long; urlParts[0] is passed as the host and
		// urlParts[1] as the protocol.
		urlParts = decodeAll("", 9, 2);
	}

	// Splits the packed text into length-prefixed parts and unmasks each one.
	private static String[] decodeAll(String packed, int firstLength, int count) {
		String[] parts = new String[count];
		java.util.Arrays.fill(parts, "");
		if (packed.isEmpty()) {
			return parts;
		}
		int n = 0;
		int pos = 0;
		int length = firstLength;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 108;
					break;
				case 2:
					mask = 73;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 79;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 27;
					break;
				}
				chars[i] = (char) (chars[i] ^ (117 ^ mask));
			}
			parts[n++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return parts;
			}
			length = packed.charAt(pos++);
		}
	}

}
