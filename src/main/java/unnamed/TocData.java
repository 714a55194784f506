package unnamed;

public class TocData {
}
