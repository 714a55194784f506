/*
 * Serves an image as a byte span inside a file on disk, tagged with a file format. The constructor
 * stores the file, span and format, then checks the disk once through refresh(true). Later calls
 * to refresh(false) only return that stored result. Size, length, equality and the locator all
 * come from the same three fields.
 */
package app.image;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import unnamed.FileExtension;
import unnamed.Span;

/**
 * An image source backed by a file on disk.
 */
public class FileResource extends AbstractImageSource {

	@NotNull
	protected Span metadata;

	@NotNull
	protected File file;

	@NotNull
	FileExtension context;

	/**
	 * Result of the last disk check made by refresh(true); first set during construction.
	 */
	private boolean valid;

	FileResource(ResourceCache cache,
			@NotNull File file,
			@NotNull Span metadata,
			@NotNull FileExtension context) {
		super(cache);
		this.metadata = Objects.requireNonNull(metadata);
		this.file = Objects.requireNonNull(file);
		this.context = Objects.requireNonNull(context);
		// Checks the disk right away, so valid matches the file's state from the start.
		final boolean valid2 = this.refresh(true);
		valid = valid2;
	}

	@Override
	@NotNull public FileExtension getFormat() {
		return context;
	}

	@Override
	public String getName() {
		return file.toString();
	}

	@Override
	public Type getType() {
		return Type.FILE;
	}

	@Override
	protected AssetStream loadValue() throws IOException {
		// Opens the file through FileAsset when isAvailable() says so; otherwise returns an empty
		// in-memory input instead of failing.
		return isAvailable() ?
			new FileAsset(this) : MemorySource.newEmptyInput();
	}

	@Override public long getSize(boolean with_decode) {
		// The decode flag is ignored; the size is always the span length.
		return metadata.getLength();
	}

	@Override public long getLength() {
		return metadata.getLength();
	}

	@Override protected <G> boolean isSameAs(Buffer2<G> other) {
		if (other instanceof FileResource) {
			FileResource compare = (FileResource) other;
			// Two file sources match only when file, format and span are all equal; any other kind
			// of source never matches.
			return file.equals(compare.file)
					&& context.equals(compare.context)
					&& metadata.equals(compare.metadata);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(super.toString()))
				.append(label)
				.append(metadata.getStart()).append("")
				.append(metadata.getEnd()).append("")
				.toString();
	}

	@Override
	public boolean refresh(boolean with_decode) {
		boolean valid_old = valid;
		// With true, the file is checked again: it is valid only if it exists and is at least as
		// long as the span end, so a span ending at 4096 needs a file of 4096 bytes or more. With
		// false, the earlier result comes back and the disk is not read.
		return with_decode ?
					(valid = (file.exists())
						&& (file.length() >= metadata.getEnd())) :
						valid_old;
	}

	@Override
	public ImageSource2<Path> getLocator() {
		// Each call builds a new GENERIC locator from the file path, span and format.
		return new Locator2<>(SourceKind.GENERIC, file.toPath(), metadata, context);
	}

	private static final String label;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// Each character is XORed with the key and a seven-step pattern
		if (chars.length > 0)
		do {
			int step;
			switch (index % 7) {
			case 0: step = 2; break;
			case 1: step = 8; break;
			case 2: step = 39; break;
			case 3: step = 109; break;
			case 4: step = 122; break;
			case 5: step = 119; break;
			default: step = 108; break;
			}
			chars[index] = (char) (chars[index] ^ (80 ^ step));
			index++;
		} while (index < chars.length);
		label = new String(chars).intern();
	}
}
