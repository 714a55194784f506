package unnamed;

public class NoOpToolAction {
}
