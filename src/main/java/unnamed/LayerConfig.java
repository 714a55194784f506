package unnamed;

/** Where an object stands among the layers: the layer group it belongs to, if any. */
public class LayerConfig {

    /**
     * Not checked for null; getGroup returns whatever was set last.
     */
    private LayerGroup group;

    public LayerConfig(LayerGroup group) {
        this.group = group;
    }

    public LayerGroup getGroup() {
        return group;
    }

    public void setGroup(LayerGroup group) {
        this.group = group;
    }
}
