package unnamed;

/**
 * A sphere of a scene file: its radius is the first value, its centre the origin of the feature's
 * frame.
 */
public class SphereFeature extends ParametricFeature {

	public SphereFeature() {
		super("sphere");
	}

	@Override
	protected Node4 createBody(boolean selectable, AppContext3 ap, Settings tpSettings, boolean createTris, boolean force) {
		SphereShape sphere = new SphereShape(ap, tpSettings);
		// The frame's origin places the centre.
		sphere.setTransform(getFrame());
		sphere.setMeasure(value1, false);
		sphere.setName(getName(), false);
		sphere.setSelectable(selectable);
		// Triangles are built only when requested here.
		if (createTris)
			sphere.refreshGeometry();
		return sphere;
	}
}
