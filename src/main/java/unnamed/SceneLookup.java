package unnamed;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.TransformGroup;

/**
 * Makes scene graph groups that can be looked up again by name: the name goes into the group's
 * user data, where {@link SceneGraphUtil#findChildByUserData} finds it, and the group's children
 * stay readable once the graph is live.
 */
public final class SceneLookup {

    private SceneLookup() {
    }

    /** A transform group named by the text, pickable or not. */
    public static TransformGroup createTransformGroup(String name, boolean pickable) {
        return prepare(new TransformGroup(), name, pickable);
    }

    /** A branch group named by the text, pickable or not; it can be detached from its parent. */
    public static BranchGroup createBranchGroup(String name, boolean pickable) {
        BranchGroup group = prepare(new BranchGroup(), name, pickable);
        // Detaching a live branch group needs this capability, and it can only be set before the
        // group goes live.
        group.setCapability(BranchGroup.ALLOW_DETACH);
        return group;
    }

    private static <G extends Group> G prepare(G group, String name, boolean pickable) {
        // The name is stored as user data, so a lookup matches it with findChildByUserData.
        group.setUserData(name);
        group.setPickable(pickable);
        // Capabilities cannot be added once the graph is live, so child reading is allowed here in
        // advance.
        group.setCapability(Group.ALLOW_CHILDREN_READ);
        return group;
    }

    /**
     * A transform group placed by the matrix; its transform can be changed once live. It stays pickable
     * whatever the flag, which its callers give as false: the shapes they put under it say whether
     * they can be picked.
     */
    public static TransformGroup createTransformGroup(app.math.Matrix4 matrix, boolean pickable) {
        // This group gets no name in its user data, so it cannot be found by name. The pickable
        // flag is not used.
        TransformGroup group = new TransformGroup(new org.jogamp.java3d.Transform3D(matrix));
        // Allows the placement to be moved after the graph is live.
        group.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        group.setCapability(Group.ALLOW_CHILDREN_READ);
        return group;
    }
}
