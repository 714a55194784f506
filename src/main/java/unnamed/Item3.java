package unnamed;

/**
 * A group of the model: the archive it belongs to, its state, and data that the group's
 * views attach to it. A group removed from its archive is marked deleted and let go.
 */
public class Item3 {

    /** The archive holding the group; null once the group is deleted. */
    Archive owner;
    /**
     * Every new group starts in the ACTIVE state.
     */
    NodeState status = NodeState.ACTIVE;
    /** Data attached by the views of the group. */
    Object extra;

    public Item3(Archive owner) {
        this.owner = owner;
    }
}
