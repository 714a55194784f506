package unnamed;

import org.jogamp.java3d.BranchGroup;

/**
 * A branch group with a single attached object
 */
class AttachedDataGroup
        extends BranchGroup {

    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return this.data;
    }

    public AttachedDataGroup() {}
}
