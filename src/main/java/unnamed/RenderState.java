package unnamed;

/**
 * What a detection run leaves behind: the scene item drawn while detecting (removed once the run is over)
 * and the filter it found, null when nothing was found.
 */
public class RenderState {

    /**
     * Both fields are public and can change; sink is null when nothing was found.
     */
    public Scene2 grid;
    public Feature sink;

    public RenderState(Scene2 grid, Feature sink) {
        this.grid = grid;
        this.sink = sink;
    }
}
