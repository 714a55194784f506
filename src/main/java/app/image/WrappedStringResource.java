/*
 * Presents another image source as text; that source is resolved through the registry from a
 * non-inline AssetRef. The constructor registers this object as a listener on that delegate. A
 * load opens the delegate's asset and reads it into one string. Type, size, length, refresh and
 * equality all go straight to the delegate, and the locator is rebuilt from the location in the
 * delegate's locator.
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

public class WrappedStringResource extends StringResource implements Listener<AssetStream> {

	@NotNull
	private final AbstractImageSource delegate;

	protected WrappedStringResource(AssetRef imageResource, ResourceCache cache) {
		super(cache);
		// Inline references are rejected here; StringResource.create sends those to
		// RamStringResource.
		if (imageResource.isInline()) {
			throw new IllegalArgumentException(messages[4]);
		} else {
			// Hold the delegate with a temporary listener until this one is attached
			Listener<AssetStream> hint_listener = Listener.of(new Integer(1));
			// The value returned by addListener on the resolved source is what gets stored as the
			// delegate.
			delegate = ResourceCache.registry.resolve(imageResource).addListener(hint_listener);
			// A null delegate stops construction, with a message that includes the reference text.
			Objects.requireNonNull(delegate, new StringBuilder(messages[2])
					.append(imageResource.toString()).toString());
			delegate.addListener(this);
			// The temporary listener is removed only after this one is added, so the delegate
			// always has a listener in between.
			delegate.removeListener(hint_listener);
		}
	}

	@Override
	public Type getType() {
		return delegate.getType();
	}

	@Override
	protected String loadValue() throws IOException {
		// Each load opens a new asset from the delegate. An IOException from openAsset propagates,
		// while read errors inside readText are logged and give null.
		return readText(delegate.openAsset());
	}

	@Override
	String readText(AssetStream resource) {
		try (final BufferedReader buffer = new BufferedReader(new InputStreamReader(resource.getInputStream()))) {
			return buffer.lines().collect(Collectors.joining(Strings.LINE_SEPARATOR));
		} catch (IOException exc) {
			Log.LOGGER.error(Log.describe(exc));
		}
		return null;
	}

	@Override protected <R> boolean isSameAs(Buffer2<R> other) {
		if (other instanceof WrappedStringResource) {
			// Two wrappers match when their delegates match by the delegate's own isSameAs.
			return delegate.isSameAs(((WrappedStringResource) other).delegate);
		 }
		return false;
	}

	@Override public long getSize(boolean with_decode) {
		return delegate.getSize(with_decode);
	}

	@Override public long getLength() {
		return delegate.getLength();
	}

	@Override
	public String toString() {
		return new StringBuilder(messages[0]).append(super.toString())
				.append(messages[3])
				.append((delegate == null) ? messages[1] : delegate.toString()).toString();
	}

	@Override
	public boolean refresh(boolean validate) {
		return delegate.refresh(validate);
	}

	@Override public boolean matches(Buffer2<? extends AssetStream> caller) {
		// Accepts any caller for as long as isActive() reports true.
		return isActive();
	}

	@Override public int textLength() {
		// Returns zero while no text is held, for example before the first load.
		return (getValue() == null) ? 0 : getValue().length();
	}

	@Override public AssetRef getLocator() {
		// Only the location of the delegate's locator is kept, wrapped in a new AssetRef.
		return AssetRef.of(delegate.getLocator().getLocation());
	}

	private static final String[] messages;

	static {
		final String[] msg = new String[5];
		int msg_index = 0;
		String text = "";
		int text_length = text.length();
		int char_seg = 7;
		int i = -1;
		int key = 123;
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
				case 0: step = 2; break;
				case 1: step = 12; break;
				case 2: step = 61; break;
				case 3: step = 120; break;
				case 4: step = 26; break;
				case 5: step = 90; break;
				default: step = 25; break;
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
				char_seg = 6;
				i = -1;
				key = 10;
				second_text = true;
			} else {
				break;
			}
		}
		messages = msg;
	}
}
