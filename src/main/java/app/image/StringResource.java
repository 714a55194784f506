/*
 * Base for resources whose value is text, with a factory that picks the subclass from the
 * AssetRef. Inline references become a RamStringResource, with a listener built from the reference
 * added. Other references become a WrappedStringResource over a resolved source. readText turns an
 * AssetStream into one string, and getSource and getRef both go to the subclass locator.
 */
package app.image;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.util.Strings;

import org.jetbrains.annotations.NotNull;
import unnamed.Log;

public abstract class StringResource extends Buffer2<String> {

	protected StringResource(ResourceCache cache) {
		super(String.class, cache);
	}

	static StringResource create(ResourceCache cache, @NotNull AssetRef source) {
		// A null source fails here with NullPointerException before any subclass is built.
		Objects.requireNonNull(source, label);
		if (source.isInline()) {
			final RamStringResource resource = new RamStringResource(source, cache);
			resource.addListener(Listener.of(source));
			return resource;
		}
		return new WrappedStringResource(source, cache);
	}

	String readText(AssetStream resource) {
		try (final BufferedReader buffer = new BufferedReader(new InputStreamReader(resource.getInputStream()))) {
			// lines() drops the line endings, and the lines are joined with the log4j line
			// separator, so no separator is left at the end. On IOException the error is logged
			// and null is returned.
			return buffer.lines().collect(Collectors.joining(Strings.LINE_SEPARATOR));
	    } catch (IOException exc) {
	    	Log.LOGGER.error(Log.describe(exc));
	    }
		return null;
	}

	public abstract int textLength();

	@Override
	public AssetRef getSource() {
		return getLocator();
	}

	@Override
	public abstract AssetRef getLocator();

	public AssetRef getRef() {
		return getLocator();
	}

	/** The text, read now when it is not loaded yet. */
	public String getText() {
		return load();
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
			case 0: step = 115; break;
			case 1: step = 13; break;
			case 2: step = 25; break;
			case 3: step = 48; break;
			case 4: step = 15; break;
			case 5: step = 50; break;
			default: step = 23; break;
			}
			chars[index] = (char) (chars[index] ^ (48 ^ step));
			index++;
		} while (index < chars.length);
		label = new String(chars).intern();
	}
}
