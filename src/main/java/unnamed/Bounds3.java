package unnamed;

/** The bounds a layer is shown within: the range of octree levels its points are drawn from. */
public class Bounds3 {

	private final Encoding limits;

	public Bounds3(Encoding limits) {
		// A null value falls back to the default, so getLimits never returns null.
		this.limits = limits == null ? Encoding.DEFAULT : limits;
	}

	/** The levels of the tree the layer is drawn from, the first to the last. */
	public Encoding getLimits() {
		return limits;
	}
}
