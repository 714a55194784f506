package unnamed;

/** The value of an object tree row that stands for items of the scene: it carries their {@link NodeData}. */
public class DataNodeValue implements Exportable {

    /**
     * Set once in the constructor; the field cannot be reassigned afterwards.
     */
    private final NodeData nodeData;

    public DataNodeValue(NodeData nodeData) {
        this.nodeData = nodeData;
    }

    public NodeData getNodeData() {
        return nodeData;
    }
}
