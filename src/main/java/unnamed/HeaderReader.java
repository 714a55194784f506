package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads the header of an archive stream, and the property blocks of its folders and entries: a count,
 * then for each property its key, a tag for the kind of value (I int, J long, D double, Z boolean,
 * S text) and the value.
 */
public final class HeaderReader {

	private HeaderReader() {
	}

	/** The header of the stream; null (after reporting why) when it cannot be read. */
	public static ConfigStore read(ByteReader reader, ParserContext context) {
		try {
			return readProperties(reader);
		} catch (IOException e) {
			// The context may be null; then the failure is seen only as the null result.
			if (context != null)
				context.error("unreadable archive header: " + e.getMessage());
			return null;
		}
	}

	/** Reads one property block. */
	public static ConfigStore readProperties(DataInput in) throws IOException {
		// A negative count is refused at once. A count of zero gives an empty store.
		int count = in.readInt();
		if (count < 0)
			throw new IOException("negative property count " + count);
		ConfigStore properties = new ConfigStore();
		for (int i = 0; i < count; i++) {
			String key = in.readUTF();
			// The tag is one byte taken as a char, so only single-byte tags can match.
			char tag = (char) in.readByte();
			switch (tag) {
			case 'I':
				properties.put(key, in.readInt());
				break;
			case 'J':
				properties.put(key, in.readLong());
				break;
			case 'D':
				properties.put(key, in.readDouble());
				break;
			case 'Z':
				properties.put(key, in.readBoolean());
				break;
			case 'S':
				properties.put(key, in.readUTF());
				break;
			default:
				// An unknown tag ends the read, because its value's length can't be known and the
				// next key can't be found.
				throw new IOException("unknown value tag '" + tag + "' of " + key);
			}
		}
		return properties;
	}
}
