package app.image;

/**
 * A source that holds its image as a stack of layers (e.g. levels of detail), each fetched on its own.
 *
 * @param <K> the type of the model the layers are located by
 */
public interface LayerSource<K> extends SourceProvider<K> {

    /** Whether the source holds more than its base layer. */
    boolean hasLayers();
}
