package unnamed;

/**
 * What a detection run leaves behind: the scene item drawn while detecting (removed once the run is over)
 * and the filter it found, null when nothing was found.
 */
public class RenderState {

    public Scene2 grid;
    public Filter sink;

    public RenderState(Scene2 grid, Filter sink) {
        this.grid = grid;
        this.sink = sink;
    }
}
