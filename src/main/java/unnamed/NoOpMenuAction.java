package unnamed;

public class NoOpMenuAction {
}
