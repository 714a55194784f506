package unnamed;

/** Whether an item of the model is in use or was deleted with its group. */
public enum NodeState {
    ACTIVE,
    DELETED
}
