package unnamed;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * The drawing flags set on a layer group (drawn, drawn in the map, drawn in 3D...). A flag set with
 * propagation is set on the flags of the sub-groups too.
 */
public class LayerFlags {

    private final EnumMap<DrawMode, Boolean> flags = new EnumMap<>(DrawMode.class);
    /**
     * Sub-group flags are reached in the order they were added.
     */
    private final List<LayerFlags> children = new ArrayList<>();

    /** Adds the flags of a sub-group. */
    public void addChild(LayerFlags child) {
        children.add(child);
    }

    /** Whether the flag is set; flags never set are off. */
    public boolean isSet(DrawMode mode) {
        // Any mode never set reads as false.
        return flags.getOrDefault(mode, Boolean.FALSE);
    }

    /**
     * Sets a flag.
     *
     * @param propagate set it on all sub-groups too
     */
    public void apply(DrawMode mode, boolean value, boolean propagate) {
        flags.put(mode, value);
        // Each child passes the flag on to its own children, so the whole subtree gets it.
        if (propagate) {
            for (LayerFlags child : children) {
                child.apply(mode, value, true);
            }
        }
    }
}
