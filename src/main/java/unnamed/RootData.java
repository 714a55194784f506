package unnamed;

public class RootData {
}
