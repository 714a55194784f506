package unnamed;

/**
 * The state an edit of a scene object starts from: which object, in which transform mode and on
 * which selection; the tool keeps the values it needs on the way (start matrix, normals...) as
 * entries of the store.
 */
public class ToolContext extends ConfigStore {
    /**
     * The setters store the given objects as they are. A later change to the passed selection
     * therefore shows through here.
     */
    private Object key;
    private TransformMode mode;
    private ItemSelection selection;

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public TransformMode getMode() {
        return mode;
    }

    public void setMode(TransformMode mode) {
        this.mode = mode;
    }

    public ItemSelection getSelection() {
        return selection;
    }

    public void setSelection(ItemSelection selection) {
        this.selection = selection;
    }
}
