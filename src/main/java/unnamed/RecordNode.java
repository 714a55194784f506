package unnamed;

/** The value of a tree row that stands for a scene node with a record: the node holds the record. */
public class RecordNode implements Exportable {

    /**
     * The row's record lives in this node, not in the row.
     */
    private final SceneNode2 holder;

    public RecordNode(SceneNode2 holder) {
        this.holder = holder;
    }

    /** The scene node that holds the row's record. */
    public SceneNode2 getHolder() {
        return holder;
    }
}
