package unnamed;

/**
 * A mesh solid of a scene file, named by its tag: a prism of circular section whose radius and
 * height are the first two values and whose number of sides is the third (24 when not given),
 * standing on the y axis of the feature's frame.
 */
public class MeshFeature extends ParametricFeature {

	private static final int DEFAULT_SIDES = 24;

	/** The element name the mesh was read from. */
	public String tag;

	public MeshFeature() {
		super("mesh");
	}

	@Override
	protected Node4 createBody(boolean selectable, AppContext3 ap, Settings tpSettings, boolean createTris, boolean force) {
		// Fewer than three sides make no prism, so such values, zero included, fall back to 24;
		// fractions are cut off.
		int sides = value3 >= 3 ? (int) value3 : DEFAULT_SIDES;
		Bundle mesh = PrismSolid.createPrism((float) value1, (float) value2, sides, null);
		Node4 body = mesh.create(selectable, ap, tpSettings, createTris, force);
		body.setTransform(getFrame());
		// The tag names the body when it is set, else the feature's own name.
		body.setName(tag != null ? tag : getName(), false);
		return body;
	}
}
