package app.image;

/**
 * A source whose image is stored as a grid of tiles that are fetched one by one,
 * rather than as one picture.
 *
 * @param <K> the type of the model the tiles are located by
 */
public interface TiledSource<K> extends SourceProvider<K> {
}
