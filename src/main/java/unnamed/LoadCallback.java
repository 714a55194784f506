package unnamed;

/** Told when the images requested for a view have finished loading, whether or not they all loaded. */
@FunctionalInterface
public interface LoadCallback {

    /** Called once, when loading has ended. */
    void done();
}
