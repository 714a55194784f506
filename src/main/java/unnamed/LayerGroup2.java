package unnamed;

import java.util.ArrayList;
import java.util.List;

import app.math.Matrix4;
import app.math.Matrix4Store;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

/**
 * A layer as a branch group with items.
 */
public class LayerGroup2

    extends BranchGroup {

    private TransformGroup transformGroup;
    private BranchGroup itemsGroup;
    private BranchGroup overlaysGroup;

    public LayerGroup2() {
        // make the layer group with transform allowed
        this.setPickable(false);
        this.setCapability(BranchGroup.ALLOW_DETACH);
        this.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        this.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        this.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        this.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
        this.setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);
        this.setUserData("");

        // transform group holding the layer content
        this.transformGroup = SceneLookup.createTransformGroup("",
                                                     false);
        this.transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.addChild(this.transformGroup);
        {
            // branch group with items
            this.itemsGroup
                = SceneLookup.createBranchGroup("",
                                                   false);
            this.transformGroup.addChild(this.itemsGroup);
        }
        {
            // plus overlays...
            this.overlaysGroup
                = SceneLookup.createBranchGroup("",
                                                   false);
            this.transformGroup.addChild(this.overlaysGroup);
        }
    }

    /**
     * Sets the layer transform; null resets it to identity.
     *
     * @param transform New transform.
     */
    public void setTransform(Matrix4Store transform) {
        // set the transform
        final Transform3D t3d = new Transform3D();

        if (transform != null) {
            t3d.set(transform);
        }

        this.transformGroup.setTransform(t3d);
    }

    /**
     * Sets the layer transform; null resets it to identity.
     *
     * @param transform New transform.
     */
    public void setTransform(Matrix4 transform) {
        // set the transform
        final Transform3D t3d = new Transform3D();

        if (transform != null) {
            t3d.set(transform);
        }

        this.transformGroup.setTransform(t3d);
    }

    /**
     * Finds all of the nodes in this layer.
     *
     * @return The user data of every item node.
     */
    public List<OctreeNode2> getItems() {

        final List<OctreeNode2> ret
            = new ArrayList();

        for (int i = 0;
             i < this.itemsGroup.numChildren();
             i++) {

            // attached position node
            final Node item
                = this.itemsGroup.getChild(i);

            // attached id node
            if (item instanceof PointCloud2) {
                ret.add((OctreeNode2) ((PointCloud2) item).getUserData());
            }
        }

        return ret;
    }

    /**
     * Adds an item node and its overlay; either may be null.
     *
     * @param node Item node.
     * @param overlay Overlay.
     */
    public void addOverlay(PointCloud2 node,
                           BranchGroup overlay) {

        if (node != null) {
            this.itemsGroup.addChild(node);
        }

        if (overlay != null) {
            this.overlaysGroup.addChild(overlay);
        }
    }

    /**
     * This layer has overlay removed.
     *
     * @param node Other.
     * @param overlay Overlay.
     */
    public void removeOverlay(PointCloud2 node,
                              BranchGroup overlay) {

        if (node != null) {
            node.detach();
        }

        if (overlay != null) {
            overlay.detach();
        }
    }
 }
