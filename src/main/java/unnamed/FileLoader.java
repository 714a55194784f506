/*
 * Static helpers read whole files, byte ranges or streams into byte arrays, with optional zlib
 * decompression through ZlibCodec. Most failures are logged at debug level and turned into a null
 * result rather than thrown. readFileBytes and loadDecodedFile can also throw IOException from
 * readAllBytes. buildTag assembles a name from a project label, an optional formatted date and a
 * safe form of a file name. STRINGS supplies log message pieces and, at index 3, the date pattern.
 */
package unnamed;

import static unnamed.Log.LOGGER;
import static unnamed.Log.stackTraceOf;
import static unnamed.NameUtils.normalizeName;
import static unnamed.NameUtils.toSafeName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLoader {
	private static final String[] STRINGS;

	// Unpacks the class strings from length-prefixed chunks in two parts with different keys
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 25;
		int pos = -1;
		int key = 97;
		boolean secondPart = false;
		// Slots the loop never fills stay empty strings instead of null.
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 116;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 34;
					break;
				case 3:
					mask = 11;
					break;
				case 4:
					mask = 118;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 87;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// When the first part runs out, the loop restarts on the second part with its own
			// starting chunk length and key. Running out a second time ends the loop.
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 14;
			pos = -1;
			key = 62;
			secondPart = true;
		}
		STRINGS = decoded;
	}

	/**
	 * Returns null when the file cannot be opened or decompression fails. The buffer is sized from
	 * available() and filled by a single read.
	 */
	public static byte[] loadFileBytes(String path, boolean decompressed) {
		byte[] bytes = null;
		File file = new File(path);
		InputStream fis = null;
		try {
			fis = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		if (fis == null) {
			return null;
		}
		// - load bytes
		try {
			bytes = new byte[fis.available()];
		} catch (IOException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		try {
			fis.read(bytes);
		} catch (IOException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		// - decompress
		if (decompressed) {
			byte[] tmp = null;
			try {
				tmp = ZlibCodec.decompress(bytes);
			} catch (Exception e) {
				LOGGER.debug(STRINGS[0] + path + STRINGS[2]);
			}
			bytes = tmp;
		}

		try {
			fis.close();
		} catch (IOException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		return bytes;
	}

	/**
	 * Skips offset bytes, then reads into a buffer of exactly range bytes. For example, offset 100
	 * and range 16 cover bytes 100 through 115, and without decompression the array length is
	 * always 16.
	 */
	public static byte[] loadFileRange(String path, long offset, int range, boolean decompressed) {
		byte[] bytes = null;
		File file = new File(path);
		InputStream fis = null;
		try {
			fis = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		if (fis == null) {
			return null;
		}
		// - load bytes
		bytes = new byte[range];
		try {
			fis.skip(offset);
			fis.read(bytes);
		} catch (IOException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		// - decompress
		if (decompressed) {
			byte[] tmp = null;
			try {
				tmp = ZlibCodec.decompress(bytes);
			} catch (Exception e) {
				LOGGER.debug(STRINGS[0] + path + STRINGS[2]);
			}
			bytes = tmp;
		}

		try {
			fis.close();
		} catch (IOException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		return bytes;
	}

	/**
	 * Behaves like loadFileBytes but takes a File, and its log message uses only the file's name.
	 */
	public static byte[] loadFile(File file, boolean decompressed) {
		byte[] bytes = null;
		InputStream fis = null;
		try {
			fis = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		if (fis == null) {
			return null;
		}
		// - load bytes
		try {
			bytes = new byte[fis.available()];
		} catch (IOException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		try {
			fis.read(bytes);
		} catch (IOException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		// - decompress
		if (decompressed) {
			byte[] tmp = null;
			try {
				tmp = ZlibCodec.decompress(bytes);
			} catch (Exception e) {
				LOGGER.debug(STRINGS[1] + file.getName() + STRINGS[4]);
			}
			bytes = tmp;
		}

		try {
			fis.close();
		} catch (IOException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		return bytes;

	}

	/**
	 * ByteArrayInputStream reports its full remaining size through available(), so it is read in
	 * one call. Other streams are copied in 1024-byte chunks until read returns -1. The caller
	 * owns the stream and must close it.
	 */
	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		final int bufLen = 1024;
		byte[] buf = new byte[bufLen];
		byte[] result = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if (inputStream instanceof ByteArrayInputStream) {
			int c = inputStream.available();
			byte[] b = new byte[c];
			inputStream.read(b, 0, c);
			return b;
		} else {
			int c = 0;
			while ((c = inputStream.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, c);
			}
		}

		result = baos.toByteArray();
		return result;
	}

	/**
	 * Returns null when the file does not exist. Read errors from readAllBytes propagate as
	 * IOException.
	 */
	public static byte[] readFileBytes(String fileName) throws IOException {
		File file = new File(fileName);
		InputStream fis = null;
		try {
			fis = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		if (fis == null) {
			return null;
		}
		byte[] bytes = readAllBytes(fis);

		try {
			fis.close();
		} catch (IOException e1) {
			LOGGER.debug(stackTraceOf(e1));
		}
		return bytes;
	}

	/**
	 * Returns null both when the file is missing and when decompression fails.
	 */
	public static byte[] loadDecodedFile(String fileName, boolean decompress) throws IOException {
		byte[] bytes = readFileBytes(fileName);
		if (bytes == null) {
			return null;
		}

		if (decompress) {
			byte[] tmpBytes = null;
			try {
				tmpBytes = ZlibCodec.decompress(bytes);
			} catch (Exception e) {
				LOGGER.debug(stackTraceOf(e));
			}
			bytes = tmpBytes;
		}
		return bytes;
	}

	/**
	 * The label comes first, then the formatted date when useDate is set, and the safe file name
	 * always comes last. A null entity contributes nothing.
	 */
	public static String buildTag(final @Nullable Project2 entity, final @NotNull String fileName, boolean useDate) {
		String _temp = "";
		if (entity != null) {
			_temp += entity.getLabel();
		}
		if (useDate) {

			String dateFormat = new SimpleDateFormat(STRINGS[3]).format(new Date()).replace("", "");
			_temp += "" + dateFormat;
		}

		if (!_temp.isEmpty()) {
			_temp = String.join("", "", _temp, "");
		}
		// Only fileName passes through toSafeName, while the whole combined string is passed to
		// normalizeName.
		_temp = normalizeName(_temp + toSafeName(fileName).toString());
		return _temp;
	}

}
