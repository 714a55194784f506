package unnamed;

/**
 * A solid of a scene file given by up to four numbers (sizes, radii, subdivisions), read with the
 * solid and kept here; subclasses say what they mean.
 */
public abstract class ParametricFeature extends Feature {

	public double value1, value2, value3, value4;

	protected ParametricFeature(String typeName) {
		// The supertype gets null as its second argument. The four values are 0.0 until the
		// solid's numbers are read.
		super(typeName, null);
	}
}
