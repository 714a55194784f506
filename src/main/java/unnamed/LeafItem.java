package unnamed;

public class LeafItem {
}
