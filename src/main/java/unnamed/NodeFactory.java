package unnamed;

import java.awt.Color;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Sphere;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

import app.math.PointD3;

/**
 * Makes and updates the scene-graph node that shows something in a 3D view, and makes the small
 * marks views put at a point (the cursor, the centre of rotation).
 *
 * @param <T> the kind of node made
 */
public interface NodeFactory<T extends Node> {

	/** The size of the marks, in scene units. */
	float MARK_RADIUS = 0.05F;

	Class<? extends Node> getNodeClass();

	T createNode();

	/** Brings a node this factory made up to date. */
	void updateNode(T node);

	/** The cursor mark: a small ball of the colour at the point, placed through the scene transform. */
	default BranchGroup createCursor(Color color, Transform3D sceneTransform, PointD3 position) {
		return createMark(color, sceneTransform, position, MARK_RADIUS);
	}

	/** The centre mark: a ball of the colour, twice the cursor's size, at the point. */
	default BranchGroup createMarker(Color color, Transform3D sceneTransform, PointD3 center) {
		return createMark(color, sceneTransform, center, 2 * MARK_RADIUS);
	}

	/**
	 * The point goes through the scene transform first, so the mark sits where the scene shows
	 * that point; with no transform it is used as given.
	 */
	private BranchGroup createMark(Color color, Transform3D sceneTransform, PointD3 position, float radius) {
		Point3d p = new Point3d(position);
		if (sceneTransform != null)
			sceneTransform.transform(p);
		Transform3D t = new Transform3D();
		t.setTranslation(new Vector3d(p));
		TransformGroup group = new TransformGroup(t);
		Appearance look = new Appearance();
		// A null colour gives a white mark.
		float[] rgb = (color != null ? color : Color.WHITE).getRGBColorComponents(null);
		// The appearance has flat colouring and no material, so the ball shows one plain colour.
		look.setColoringAttributes(new ColoringAttributes(new Color3f(rgb), ColoringAttributes.SHADE_FLAT));
		group.addChild(new Sphere(radius, look));
		BranchGroup mark = new BranchGroup();
		// Capabilities must be set before the branch goes live; without this bit the mark could
		// not be detached again.
		mark.setCapability(BranchGroup.ALLOW_DETACH);
		mark.addChild(group);
		return mark;
	}
}
