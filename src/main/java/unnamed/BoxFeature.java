package unnamed;

/**
 * A box of a scene file: its sizes along x, y and z are the first three values, centred on the
 * origin of the feature's frame.
 */
public class BoxFeature extends ParametricFeature {

	public BoxFeature() {
		super("box");
	}

	@Override
	protected Node4 createBody(boolean selectable, AppContext3 ap, Settings tpSettings, boolean createTris, boolean force) {
		Bounds2 box = new Bounds2(ap, tpSettings);
		// The values are full sizes, halved so the box is centred on the frame's origin. For
		// example, a width of 2 spans -1 to 1.
		box.setBox(new ExportProfile(getFrame()), -value1 / 2, -value2 / 2, -value3 / 2, value1 / 2, value2 / 2,
				value3 / 2);
		box.setName(getName(), false);
		box.setSelectable(selectable);
		return box;
	}
}
