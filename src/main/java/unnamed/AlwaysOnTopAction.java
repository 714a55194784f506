package unnamed;

public class AlwaysOnTopAction {
}
