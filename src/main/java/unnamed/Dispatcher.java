package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * A handle that holds a callback together with a text describing it.
 *
 * @param <T> A payload type.
 */
public class Dispatcher<T> {

	/**
	 * A handler that is invoked if this handle is activated.
	 */
	@NotNull
	final Consumer<T> handler;

	/**
	 * A delegated text representing this instance.
	 */
	@NotNull
	final LocalizedText delegate;

	/**
	 * Creates a new handle having the specified handler and optionally a text.
	 * 
	 * @param handler  A non-null handler being installed.
	 * @param delegate A possibly {@code null} delegated text. If omitted a default
	 *                 text is used.
	 */
	Dispatcher(@NotNull Consumer<T> handler, @Nullable LocalizedText delegate) {
		this.handler = Objects.requireNonNull(handler, strings[1]);
		this.delegate = delegate == null ? new ContextKey(strings[0]) : delegate;
	}

	/**
	 * Passes a payload to the installed handler.
	 * 
	 * @param payload A payload.
	 */
	public void dispatch(T payload) {
		handler.accept(payload);
	}

	/**
	 * @return The delegated text of this handle.
	 */
	public LocalizedText getDelegate() {
		return delegate;
	}

	private static final String[] strings;

	static {
		// Decodes the string table of this class.
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\f';
		int pos = -1;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 44;
					break;
				case 4:
					mask = 11;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 118;
					break;
				}
				chars[k] = (char) (chars[k] ^ (110 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
