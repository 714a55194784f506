package unnamed;

import java.util.ArrayList;

/** The models a load read, in the order read, that are not yet placed in the scene. */
public class ModelSet extends ArrayList<Node4> {
    /**
     * Fixed so that serialized sets keep the same version id.
     */
    private static final long serialVersionUID = 1L;
}
