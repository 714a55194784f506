package unnamed;

import java.util.function.Supplier;

/** Reads the values of one channel of a segment, one after the other, from a delegate supplier. */
class DelegatingNumberSupplier implements Supplier<Number>
{
	private final Supplier<Number> delegate;
	/** How many values the channel holds in the segment. */
	final int index;

	DelegatingNumberSupplier(Supplier<Number> delegate, int count) {
		this.delegate = delegate;
		// index holds the count passed in, not a position; get does not use it.
		this.index = count;
	}

	@Override
	public Number get() {
		// Each call takes the next value from the delegate.
		return delegate.get();
	}
}
