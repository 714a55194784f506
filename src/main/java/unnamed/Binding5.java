package unnamed;

import java.util.EventObject;

/** Tells {@link ValueListener2}s that a described property of an item changed (e.g. a detection finished). */
public class Binding5 extends EventObject {
	private static final long serialVersionUID = 1L;

	private final DescriptorType descriptor;

	public Binding5(Item source, DescriptorType descriptor) {
		super(source);
		this.descriptor = descriptor;
	}

	@Override
	public Item getSource() {
		// The cast holds because the only constructor takes an Item as the source.
		return (Item) super.getSource();
	}

	public DescriptorType getDescriptor() {
		return descriptor;
	}
}
