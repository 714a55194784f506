package unnamed;

/** Filter of view items */
public interface NodeFilter {

    /** indicate whether a view should be presented */
    boolean accepts(RenderStage view);

    /** optional callback with a picture, no operation by default */
    default void onEvent(Picture caller) {
        // no operation
    }
}
