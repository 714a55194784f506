package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * A tree node that delegates its queries to its {@link Counter} payload.
 */
public class DelegatingElement extends ListTreeNode<Copyable, DelegatingElement>
implements ValueFunction, Evaluator, DataSource, BindingFactory, Exportable
{
	public DelegatingElement()
	{
		this(null, null);
	}

	/**
	 * Creates a new DelegatingElement below the given parent, holding the given payload.
	 */
	public DelegatingElement(final @Nullable DelegatingElement parent,
			final @Nullable Counter payload)
	{
		super(parent);
		this.setPayload(payload);
	}

	/**
	 * @return the element
	 */
	public @Nullable Counter getElement()
	{
		return this.getPayload();
	}

	/** The name shown for the element: its name (as a source and as a binding alike). */
	@Override
	public String getDisplayName()
	{
		return getName();
	}

	/** The name of the element: its payload's (as a source or a binding), else its description. */
	@Override
	public String getName()
	{
		final Counter payload = this.getPayload();
		if (payload instanceof DataSource)
			return ((DataSource) payload).getName();
		if (payload instanceof BindingFactory)
			return ((BindingFactory) payload).getName();
		return payload == null ? "" : payload.getDescription();
	}

	public String getText()
	{
		return this.getLabel();
	}

	/**
	 * Streams the keys of the payload.
	 */
	@Override
	public Stream<Key> getOptionKeys()
	{
		return this.getPayload() instanceof BindingFactory ? ((BindingFactory) this.getPayload()).streamProperties() : Stream.empty();
	}

	@Override public Counter getPayload()
	{
		final Counter casted = (Counter) super.getPayload();

		return casted;
	}

	@Override
	public String getDescription()
	{
		return getPayload() == null ? "" : getPayload().getDescription();
	}

	@Override
	public Collection<MenuEntry> getMenuEntries(
			final @NotNull InputEvent2 event)
	{
		if (this.getPayload() instanceof DataSource)
			return this.getPayload() instanceof ValueFunction ? ((ValueFunction) this.getPayload()).getMenuEntries(event) : new java.util.ArrayList<>();

		return CollectionUtils.asCollection(new MenuEntry[0]);
	}

	@Override
	public Object evaluate(final String name, final String... args)
	{
		return this.getPayload().invoke(name, args);
	}

	public static DelegatingElement create()
	{
		return new DelegatingElement();
	}

	@Override
	public DelegatingElement createNode()
	{
		return create();
	}

}
