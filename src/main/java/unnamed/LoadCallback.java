package unnamed;

/** Told when the images requested for a view have finished loading, whether or not they all loaded. */
@FunctionalInterface
public interface LoadCallback {

    /** Called when loading (or a step of it) has ended. */
    void done();
}
