package unnamed;

public class LayoutReader {
}
