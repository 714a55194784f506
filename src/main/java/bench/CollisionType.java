package bench;

import java.util.Locale;

/** Kinds of collision checks the viewer can run and show as layers; each can be switched on or off. */
public enum CollisionType {
    /** Parts that collide with what is to be demolished. */
    DEMOLITION,
    /** Clashes between parts. */
    CLASHES;

    /**
     * An enum constant is one shared instance, so this switch applies to the whole application;
     * volatile lets other threads see a change at once.
     */
    private volatile boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The key of the layer that shows the results of this check. */
    public String getKey() {
        return "collision." + name().toLowerCase(Locale.ROOT);
    }
}
