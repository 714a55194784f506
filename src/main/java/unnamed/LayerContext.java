package unnamed;

public class LayerContext {
}
