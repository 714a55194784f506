package unnamed;

import java.nio.ByteOrder;

/**
 * Settings shared by the program's own binary file formats (headers, indexes, data blocks).
 */
public final class FormatSettings {

	/** Byte order of every number written to or read from the program's binary files. */
	public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

	private FormatSettings() {
	}
}
