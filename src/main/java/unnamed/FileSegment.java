/*
 * Describes a byte range inside a file, checked once at construction and unchanged afterward. Each
 * shorter constructor turns its arguments into a Span running from offset to offset + length and
 * passes it on to the four-argument constructor. That constructor validates the file and the range
 * before storing them, and the length and offset queries read through to the span.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.nio.file.Path;

public class FileSegment {

	@NotNull
	protected final File file;

	protected final Span range;

	public File getFile() {
		return file;
	}

	public final Span getRange() {
		return range;
	}

	public long getLength() {
		return range.getLength();
	}

	public long getOffset() {
		return range.getOffset();
	}

	public FileSegment(@NotNull Path file, long offset, long length) {
		this(file.toFile(), new Span(offset, offset + length));
	}

	public FileSegment(@NotNull File file, long offset, long length) {
		this(file, new Span(offset, offset + length));
	}

	public FileSegment(@NotNull File file, @NotNull Span range) {
		this(file, range, true);
	}

	public FileSegment(@NotNull File file, @NotNull Span range, boolean useNio) {
		super();

		if (CollectionUtils.isInvalidFile(file) || CollectionUtils.isInvalidRange(range)) {
			throw new IllegalArgumentException(
					messages[0]
							+ file + range);
		}

		// The end may equal file.length() but not pass it. In a 100-byte file, offset 90 with
		// length 10 is accepted and length 11 throws.
		if (range.getOffset() < 0 || range.getLimit() < 0 || range.getLimit() > file.length()) {
			throw new IllegalArgumentException(
					messages[1]
							+ range);
		}

		this.file = file;
		this.range = range;
	}
	
	private static final String[] messages;
	
	static {
		messages = decodeAll("", 35, 2);
	}

	// Splits the packed text into length-prefixed parts and unmasks each one.
	private static String[] decodeAll(String packed, int firstLength, int count) {
		String[] parts = new String[count];
		// Filling first means that slots no decoded part reaches are never null.
		java.util.Arrays.fill(parts, "");
		if (packed.isEmpty()) {
			return parts;
		}
		int n = 0;
		int pos = 0;
		int length = firstLength;
		// Part one is the first firstLength chars. After each part, one char gives the length of
		// the next, until the text is used up, so with firstLength 35 the length of part two is
		// read at position 35.
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 79;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 35;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 32;
					break;
				default:
					mask = 85;
					break;
				}
				chars[i] = (char) (chars[i] ^ (12 ^ mask));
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
