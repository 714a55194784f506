/*
 * Holds a source device, an event kind and up to two untyped payloads in final fields. Listeners
 * test a message with the kind and payload-type checks, then pull payloads out through the typed
 * getters. The flag test is handed to the kind, and the two-argument constructor leaves both
 * payloads null.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * Event passed to a {@link ValueListener}: its source, its kind and two
 * optional payloads.
 *
 */
public class Message {
	private final AudioDevice source;
	private final EventType2 kind;
	public final Object firstPayload;
	public final Object secondPayload;

	public Message(final AudioDevice source, final EventType2 kind, final Object firstPayload,
		final Object secondPayload )
	{
		this.source = source;
		this.kind = kind;
		this.firstPayload = firstPayload;
		this.secondPayload = secondPayload;
	}

	public Message(final AudioDevice source, final EventType2 kind) {
		this(source, kind, null, null);
	}

	public boolean hasFlag(final int flag)
	{
		return kind.hasFlag(flag);
	}
	

	public EventType2 getKind() {
		return kind;
	}

	public AudioDevice getSource() {
		return source;
	}

	/**
	 * Both payloads must be instances of the one type. Because isInstance is false for null, a
	 * message built with the two-argument constructor never matches any type.
	 */
	public boolean hasPayloadOf(final @NotNull Class<?> type) {
		return matchesPayloads(type, type);
	}

	private boolean matchesPayloads(@NotNull final Class<?> firstType,
		@NotNull final Class<?> secondType)
	{
		return (firstType.isInstance(firstPayload) && secondType
			.isInstance(secondPayload));
	}

	public boolean isKindWith(final EventType2 kind, final Class<?> payloadType) {
		return (this.kind == kind && hasPayloadOf(payloadType));
	}

	/**
	 * The kind is compared by identity, then each payload against its own type. For example,
	 * payloads ("a", 3) match (String.class, Number.class), since an Integer is a Number.
	 */
	public boolean isKindWithPayloads(final EventType2 kind,
		final Class<?> firstPayloadType, final Class<?> secondPayloadType)
	{
		return (this.kind == kind && matchesPayloads(firstPayloadType, secondPayloadType));
	}

	public <T> T getFirstPayload(final Class<T> payloadType) {
		return CollectionUtils.cast(firstPayload, payloadType, false);
	}

	public <T> T getSecondPayload(final Class<T> payloadType) {
		return CollectionUtils.cast(secondPayload, payloadType,false);
	}
}
