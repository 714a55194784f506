package unnamed;

public class SearchLoader {
}
