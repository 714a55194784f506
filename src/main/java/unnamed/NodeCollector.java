package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Gathers the octree nodes that a walk over the tree finds, e.g. those a cutting tool touches. */
public class NodeCollector {

    private final List<OctreeNode2> nodes = new ArrayList<>();

    /** The nodes gathered so far; walks add to this list. */
    public List<OctreeNode2> getNodes() {
        // Returns the live list, not a copy, so walks add to it directly.
        return nodes;
    }

    public int size() {
        return nodes.size();
    }
}
